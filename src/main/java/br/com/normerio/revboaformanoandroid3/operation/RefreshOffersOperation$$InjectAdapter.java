package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code @Inject} annotated members on br.com.normerio.revboaformanoandroid3.operation.RefreshOffersOperation.
 * This binding will inject the class's parent classes, as well.
 */
public final class RefreshOffersOperation$$InjectAdapter extends Binding<RefreshOffersOperation>
  implements MembersInjector<RefreshOffersOperation> {
  private Binding<EntitlementService> _entitlementService;
  /**
   * Injects Operation's own members after this class's, like the other operation adapters.
   */
  private Binding<Operation> supertype;

  public RefreshOffersOperation$$InjectAdapter() {
    // No provide key is passed, so the graph cannot create this operation; it only injects an
    // instance already built with its element. False means not a singleton.
    super(null, "members/br.com.normerio.revboaformanoandroid3.operation.RefreshOffersOperation", false, RefreshOffersOperation.class);
  }

  /**
   * Used internally to link bindings/provides together.
   */
  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService", RefreshOffersOperation.class, getClass().getClassLoader());
    // False lets Operation declare no injected members without failing at link time.
    supertype = (Binding<Operation>) linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.operation.Operation", RefreshOffersOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather dependencies for a given binding.
   * This binding is a member injector for RefreshOffersOperation.
   * Other bindings get bundled here :/
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are member-injection dependencies; nothing is needed for construction.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Inject members onto the supplied instance.  Notice that we have visibility of privates, and
   * invoke them directly if needed.
   */
  @Override
  public void injectMembers(RefreshOffersOperation object) {
    object._entitlementService = _entitlementService.get();
    supertype.injectMembers(object);
  }
}
