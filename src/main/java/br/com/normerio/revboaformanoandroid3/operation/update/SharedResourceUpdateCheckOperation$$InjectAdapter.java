/*
 * Dagger members injector for SharedResourceUpdateCheckOperation that links bindings for its two
 * @Inject fields and for Operation's members, then assigns the fields and delegates to the
 * superclass injector. attach has to run first, since the binding fields are null until the linker
 * fills them. getDependencies lists the same three bindings so the graph links them before any
 * injection.
 */
package br.com.normerio.revboaformanoandroid3.operation.update;

import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper;
import br.com.normerio.revboaformanoandroid3.operation.Operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Tool-generated Dagger members injector adapter.
 */
public final class SharedResourceUpdateCheckOperation$$InjectAdapter extends Binding<SharedResourceUpdateCheckOperation>
    implements MembersInjector<SharedResourceUpdateCheckOperation> {
  /**
   * Holds the linked binding whose get() supplies the operation's settings service field.
   */
  private Binding<SettingsService> _settingsService;
  private Binding<EntitlementHelper> _entitlementHelper;
  /**
   * Members binding for Operation, used to inject fields declared in the superclass.
   */
  private Binding<Operation> supertype;

    public SharedResourceUpdateCheckOperation$$InjectAdapter() {
        // Null provide key: this binding never creates the operation, it only injects an existing
        // one; false means it is not a singleton.
        super(null, "members/br.com.normerio.revboaformanoandroid3.operation.update.SharedResourceUpdateCheckOperation", false, SharedResourceUpdateCheckOperation.class);
    }

  /**
   * Used internally to link bindings/providers together at runtime.
   */
  @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      _settingsService = (Binding<SettingsService>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.configuration.SettingsService", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader());
      _entitlementHelper = (Binding<EntitlementHelper>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader());
      // The "members/" prefix requests Operation's members injector, and mustHaveInjections false
      // lets Operation have no @Inject fields.
      supertype = (Binding<Operation>)linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.operation.Operation", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
    }

  @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Only the members-injection set is filled, since the operation itself is created elsewhere.
      injectMembersBindings.add(_settingsService);
      injectMembersBindings.add(_entitlementHelper);
      injectMembersBindings.add(supertype);
    }

  @Override
    public void injectMembers(SharedResourceUpdateCheckOperation object) {
      // Fields are assigned directly, so they must stay package-visible in the operation class.
      object._settingsService = _settingsService.get();
      object._entitlementHelper = _entitlementHelper.get();
      // Superclass fields are injected last, after both subclass fields are set.
      supertype.injectMembers(object);
    }

}
