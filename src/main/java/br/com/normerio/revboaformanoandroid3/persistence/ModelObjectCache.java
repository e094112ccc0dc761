/*
 * ORMLite object cache that injects objects as they are cached. put injects Persistent objects
 * that ask for it from the application graph and then calls postConstruct. silentPut stores
 * entries without that step.
 */
package br.com.normerio.revboaformanoandroid3.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelObjectCache extends ReferenceObjectCache {

	@Inject ObjectGraph 	applicationGraph;

	@Inject
	public ModelObjectCache() {
		// true makes ReferenceObjectCache hold entries through weak references.
		super(true);
	}

	@Override
	public <T, ID> void put(Class<T> clazz, ID id, T data) {
		// If this same instance is already cached under that id, nothing is done, so it is not
		// injected again.
		if (get(clazz, id) != data) {
			super.put(clazz, id, data);
			
			if (data instanceof Persistent && ((Persistent) data).shouldPostConstruct()) {
				applicationGraph.inject(data);
				((Persistent) data).postConstruct();
			}
		}

	}

	public <T, ID> void silentPut(Class<T> clazz, ID id, T data) {
		if (get(clazz, id) != data) {
			super.put(clazz, id, data);
		}
	}

}
