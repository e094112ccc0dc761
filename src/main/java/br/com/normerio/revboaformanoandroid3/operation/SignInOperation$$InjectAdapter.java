package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code @Inject} annotated members on br.com.normerio.revboaformanoandroid3.operation.SignInOperation.
 * This binding will inject the class's parent classes, as well.
 */
public final class SignInOperation$$InjectAdapter extends Binding<SignInOperation>
  implements MembersInjector<SignInOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  /**
   * Needed so that Operation's own injected fields are filled as well.
   */
  private Binding<Operation> supertype;

  public SignInOperation$$InjectAdapter() {
    // Without a provide key the graph cannot build this class, which has no no-arg constructor; it
    // only injects instances created with credentials. False means not a singleton.
    super(null, "members/br.com.normerio.revboaformanoandroid3.operation.SignInOperation", false, SignInOperation.class);
  }

  /**
   * Used internally to link bindings/provides together.
   */
  @Override
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider", SignInOperation.class, getClass().getClassLoader());
    // False allows Operation to have no injected members.
    supertype = (Binding<Operation>) linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.operation.Operation", SignInOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather dependencies for a given binding.
   * This binding is a member injector for SignInOperation.
   * Other bindings get bundled here :/
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are member-injection dependencies only.
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  /**
   * Inject members onto the supplied instance.  Notice that we have visibility of privates, and
   * invoke them directly if needed.
   */
  @Override
  public void injectMembers(SignInOperation object) {
    object._authenticationProvider = _authenticationProvider.get();
    // Runs after the provider field is set, completing the parent's fields in the same call.
    supertype.injectMembers(object);
  }
}
