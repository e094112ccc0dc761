package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code @Inject} annotated members on br.com.normerio.revboaformanoandroid3.operation.RefreshEntitlementsOperation.
 * This binding will inject the class's parent classes, as well.
 */
public final class RefreshEntitlementsOperation$$InjectAdapter extends Binding<RefreshEntitlementsOperation>
  implements MembersInjector<RefreshEntitlementsOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<LoggingService> _loggingService;
  private Binding<Operation> supertype;

  public RefreshEntitlementsOperation$$InjectAdapter() {
    // No provide key is passed, so this binding only fills fields on instances built elsewhere
    // through the element constructor; false means it is not a singleton.
    super(null, "members/br.com.normerio.revboaformanoandroid3.operation.RefreshEntitlementsOperation", false, RefreshEntitlementsOperation.class);
  }

  /**
   * Used internally to link bindings/provides together.
   */
  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.logging.LoggingService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
    // The parent's members key is requested so fields declared on Operation are injected too;
    // false lets Operation have no injected members at all.
    supertype = (Binding<Operation>) linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.operation.Operation", RefreshEntitlementsOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather dependencies for a given binding.
   * This binding is a member injector for RefreshEntitlementsOperation.
   * Other bindings get bundled here :/
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the member-injection set and none into the construction set, since this
    // binding never constructs the class.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Inject members onto the supplied instance.  Notice that we have visibility of privates, and
   * invoke them directly if needed.
   */
  @Override
  public void injectMembers(RefreshEntitlementsOperation object) {
    object._entitlementService = _entitlementService.get();
    object._loggingService = _loggingService.get();
    // The parent's members are injected after this class's own fields, so one call fills the whole
    // hierarchy.
    supertype.injectMembers(object);
  }
}
