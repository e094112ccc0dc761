/*
 * Supplies field injection for RefreshProductIdsOperation. attach requests five service bindings
 * from the linker: settings, HTTP utilities, logging, the entity delivery parser and the
 * entitlement helper. It also requests the members binding of Operation. getDependencies reports
 * all six as members-injection dependencies. injectMembers copies one instance from each service
 * binding into the matching field, then lets the Operation binding fill the inherited fields. Each
 * binding field is null until attach has run.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper;
import br.com.normerio.revboaformanoandroid3.logging.LoggingService;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;
import br.com.normerio.revboaformanoandroid3.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RefreshProductIdsOperation$$InjectAdapter extends Binding<RefreshProductIdsOperation> implements MembersInjector<RefreshProductIdsOperation> {
  /**
   * Each binding field yields the object for the same-named field of the operation.
   */
  private Binding<SettingsService> _settingsService;
  private Binding<HttpUtils> _httpUtils;
  private Binding<LoggingService> _loggingService;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntitlementHelper> _entitlementHelper;
  private Binding<Operation> supertype;

  public RefreshProductIdsOperation$$InjectAdapter() {
    // Keyed under "members/" with the class name: the binding fills fields of an existing instance
    // and does not construct one.
    super(null, "members/br.com.normerio.revboaformanoandroid3.operation.download.RefreshProductIdsOperation", false, RefreshProductIdsOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.configuration.SettingsService", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.HttpUtils", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.logging.LoggingService", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _entityParser = (Binding<EntityDeliveryServiceParser>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper", RefreshProductIdsOperation.class, getClass().getClassLoader());
    // Requested with the superclass's members key, so the fields declared in Operation are handled
    // by that class's own binding.
    supertype = (Binding<Operation>)linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.operation.Operation", RefreshProductIdsOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members-injection set is filled; nothing is added to getBindings.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entitlementHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RefreshProductIdsOperation object) {
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
    object._loggingService = _loggingService.get();
    object._entityParser = _entityParser.get();
    object._entitlementHelper = _entitlementHelper.get();
    // Runs after the five own fields are set, so inherited fields are injected last.
    supertype.injectMembers(object);
  }

}
