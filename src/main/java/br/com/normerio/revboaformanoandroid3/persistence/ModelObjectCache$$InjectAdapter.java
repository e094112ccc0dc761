/*
 * Supplies ModelObjectCache through Dagger. attach links the ObjectGraph binding and the
 * ReferenceObjectCache members binding. get creates the cache with its no-argument constructor and
 * then runs injectMembers, which stores the graph in applicationGraph and passes the object on to
 * the superclass binding. attach has to run first, because both binding fields are null before it
 * does.
 */
package br.com.normerio.revboaformanoandroid3.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache> implements
		MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {

	private Binding<ObjectGraph> applicationGraph;
	private Binding<ReferenceObjectCache> referenceCacheBinding;

	public ModelObjectCache$$InjectAdapter() {
		super("br.com.normerio.revboaformanoandroid3.persistence.ModelObjectCache",
				"members/br.com.normerio.revboaformanoandroid3.persistence.ModelObjectCache", true,
				ModelObjectCache.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph",
				ModelObjectCache.class, getClass().getClassLoader());
		referenceCacheBinding = (Binding<ReferenceObjectCache>) linker
				.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache", ModelObjectCache.class,
						getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Both bindings go in the members set, because the constructor takes no arguments and get
		// needs nothing before injection.
		injectMembersBindings.add(applicationGraph);
		injectMembersBindings.add(referenceCacheBinding);
	}

	@Override
	public ModelObjectCache get() {
		ModelObjectCache result = new ModelObjectCache();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ModelObjectCache object) {
		object.applicationGraph = applicationGraph.get();
		referenceCacheBinding.injectMembers(object);
	}
}
