/*
 * Dagger members injector for EntityUpdateCheckOperation that resolves six field bindings, then
 * fills the matching @Inject fields of an instance before handing it to the binding for
 * Operation's own members. attach must run before getDependencies or injectMembers, because every
 * binding field stays null until the linker supplies it. getDependencies reports the same seven
 * bindings to the graph so they are linked before injection.
 */
package br.com.normerio.revboaformanoandroid3.operation.update;

import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.VersionedEntityMimeTypes;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;
import br.com.normerio.revboaformanoandroid3.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Tool-generated Dagger members injector adapter.
 */
public final class EntityUpdateCheckOperation$$InjectAdapter extends Binding<EntityUpdateCheckOperation>
    implements MembersInjector<EntityUpdateCheckOperation> {
  /**
   * Each field holds the linked binding for one injected field of the operation, and its get()
   * yields the instance to assign.
   */
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  private Binding<EntitlementHelper> _entitlementHelper;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  /**
   * Binding for Operation's members, so fields declared in the superclass are injected too.
   */
  private Binding<Operation> supertype;

    public EntityUpdateCheckOperation$$InjectAdapter() {
        // A null provide key means this binding supplies no instances and only performs members
        // injection; the false flag marks it as not a singleton.
        super(null, "members/br.com.normerio.revboaformanoandroid3.operation.update.EntityUpdateCheckOperation", false, EntityUpdateCheckOperation.class);
    }

  /**
   * Used internally to link bindings/providers together at runtime.
   */
  @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Keys are fully qualified type names, so each must match a binding provided by some module
      // in the graph, or linking fails.
      _httpUtils = (Binding<HttpUtils>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.HttpUtils", EntityUpdateCheckOperation.class, getClass().getClassLoader());
      _settingsService = (Binding<SettingsService>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.configuration.SettingsService", EntityUpdateCheckOperation.class, getClass().getClassLoader());
      _entityFactory = (Binding<EntityFactory>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory", EntityUpdateCheckOperation.class, getClass().getClassLoader());
      _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.operation.VersionedEntityMimeTypes", EntityUpdateCheckOperation.class, getClass().getClassLoader());
      _entitlementHelper = (Binding<EntitlementHelper>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper", EntityUpdateCheckOperation.class, getClass().getClassLoader());
      _entityParser = (Binding<EntityDeliveryServiceParser>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser", EntityUpdateCheckOperation.class, getClass().getClassLoader());
      // The "members/" key asks for Operation's members injector rather than a provider, and
      // mustHaveInjections is false, so Operation need not declare @Inject fields itself.
      supertype = (Binding<Operation>)linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.operation.Operation", EntityUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
    }

  @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // All seven bindings go only into the members-injection set; the get-bindings set is left
      // empty because this adapter never constructs the operation.
      injectMembersBindings.add(_httpUtils);
      injectMembersBindings.add(_settingsService);
      injectMembersBindings.add(_entityFactory);
      injectMembersBindings.add(_versionedMimeTypes);
      injectMembersBindings.add(_entitlementHelper);
      injectMembersBindings.add(_entityParser);
      injectMembersBindings.add(supertype);
    }

  @Override
    public void injectMembers(EntityUpdateCheckOperation object) {
      // Each get() asks the linked binding for a value, so a singleton binding returns a shared
      // instance while others may build a new one.
      object._httpUtils = _httpUtils.get();
      object._settingsService = _settingsService.get();
      object._entityFactory = _entityFactory.get();
      object._versionedMimeTypes = _versionedMimeTypes.get();
      object._entitlementHelper = _entitlementHelper.get();
      object._entityParser = _entityParser.get();
      // Superclass members are injected after the subclass fields, completing injection of the
      // whole object.
      supertype.injectMembers(object);
    }

}
