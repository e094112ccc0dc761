/*
 * Supplies ApplicationOpenHelper instances through Dagger. attach resolves bindings through the
 * linker for the Context, the UpgradeHelper and the superclass members key. get builds the helper
 * from the Context, then runs injectMembers, which sets _upgradeHelper and passes the object to
 * the superclass member binding. attach must run before get or injectMembers, because the binding
 * fields stay null until it does.
 */
package br.com.normerio.revboaformanoandroid3.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper> implements
		MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {

	private Binding<Context> contextBinding;
	private Binding<UpgradeHelper> upgradeHelperBinding;
	private Binding<OrmLiteSqliteOpenHelper> ormLiteHelperBinding;

	public ApplicationOpenHelper$$InjectAdapter() {
		// The true argument marks the binding as a singleton. The members key lets members-only
		// injection find this adapter as well.
		super("br.com.normerio.revboaformanoandroid3.persistence.ApplicationOpenHelper",
				"members/br.com.normerio.revboaformanoandroid3.persistence.ApplicationOpenHelper", true,
				ApplicationOpenHelper.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context",
				ApplicationOpenHelper.class, getClass().getClassLoader());
		upgradeHelperBinding = (Binding<UpgradeHelper>) linker.requestBinding(
				"br.com.normerio.revboaformanoandroid3.persistence.UpgradeHelper", ApplicationOpenHelper.class,
				getClass().getClassLoader());
		// The superclass is requested by its members key with mustHaveInjections false, so the
		// link still succeeds when OrmLiteSqliteOpenHelper has no @Inject fields.
		ormLiteHelperBinding = (Binding<OrmLiteSqliteOpenHelper>) linker
				.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper",
						ApplicationOpenHelper.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Context is needed by the constructor, so it goes in the get set. The other two bindings
		// are used only during member injection.
		getBindings.add(contextBinding);
		injectMembersBindings.add(upgradeHelperBinding);
		injectMembersBindings.add(ormLiteHelperBinding);
	}

	@Override
	public ApplicationOpenHelper get() {
		ApplicationOpenHelper result = new ApplicationOpenHelper(contextBinding.get());
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ApplicationOpenHelper object) {
		object._upgradeHelper = upgradeHelperBinding.get();
		ormLiteHelperBinding.injectMembers(object);
	}
}
