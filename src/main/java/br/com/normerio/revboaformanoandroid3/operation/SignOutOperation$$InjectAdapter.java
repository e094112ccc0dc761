package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code @Inject} annotated members on br.com.normerio.revboaformanoandroid3.operation.SignOutOperation.
 * This binding will inject the class's parent classes, as well.
 */
public final class SignOutOperation$$InjectAdapter extends Binding<SignOutOperation>
  implements MembersInjector<SignOutOperation>, Provider<SignOutOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignOutOperation$$InjectAdapter() {
    // Unlike the other operations here, a provide key is given because the no-arg constructor lets
    // the graph build this class; false means each request yields a new instance.
    super("br.com.normerio.revboaformanoandroid3.operation.SignOutOperation", "members/br.com.normerio.revboaformanoandroid3.operation.SignOutOperation", false, SignOutOperation.class);
  }

  /**
   * Used internally to link bindings/provides together.
   */
  @Override
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider", SignOutOperation.class, getClass().getClassLoader());
    // False lets Operation have no injected members without failing.
    supertype = (Binding<Operation>) linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.operation.Operation", SignOutOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather dependencies for a given binding.
   * This binding is a member injector for SignOutOperation.
   * Other bindings get bundled here :/
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are member-injection dependencies; construction itself needs none.
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally to provide instances for this binding.
   * This binding provides instances to br.com.normerio.revboaformanoandroid3.operation.SignOutOperation.
   * This binding has dependencies, so is non-static. 
   * Dependency bindings exist, and should be injected.
   */
  @Override
  public SignOutOperation get() {
    // Fields are injected before the instance is returned, so callers of get never see a null
    // provider.
    SignOutOperation result = new SignOutOperation();
    injectMembers(result);
    return result;
  }

  /**
   * Inject members onto the supplied instance.  Notice that we have visibility of privates, and
   * invoke them directly if needed.
   */
  @Override
  public void injectMembers(SignOutOperation object) {
    object._authenticationProvider = _authenticationProvider.get();
    // Parent fields are filled after this class's field.
    supertype.injectMembers(object);
  }
}
