/*
 * Fills the two injected fields of an AuthenticationHandler that was built elsewhere with its own
 * constructor argument. attach resolves the ThreadUtils and AuthenticationModel bindings through
 * the linker, and getDependencies reports them as members-injection dependencies. injectMembers
 * then copies their values into the handler's package-private fields, so attach must run before
 * injectMembers.
 */
package br.com.normerio.revboaformanoandroid3.auth;

import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AuthenticationHandler$$InjectAdapter extends Binding<AuthenticationHandler> implements MembersInjector<AuthenticationHandler> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<AuthenticationModel> _authenticationModel;

  public AuthenticationHandler$$InjectAdapter() {
    // The provide key is null because this adapter only injects members and never constructs a
    // handler; it implements MembersInjector but not Provider.
    super(null, "members/br.com.normerio.revboaformanoandroid3.auth.AuthenticationHandler", false, AuthenticationHandler.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils", AuthenticationHandler.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel", AuthenticationHandler.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_authenticationModel);
  }

  @Override
  public void injectMembers(AuthenticationHandler object) {
    object._threadUtils = _threadUtils.get();
    object._authenticationModel = _authenticationModel.get();
  }

}
