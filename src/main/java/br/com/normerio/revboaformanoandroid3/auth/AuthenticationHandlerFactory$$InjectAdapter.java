/*
 * Builds AuthenticationHandlerFactory and gives it the application's ObjectGraph. get calls the
 * no-argument constructor and then injectMembers, which sets _applicationGraph from the binding
 * resolved in attach. The graph field is therefore null only between those two steps.
 */
package br.com.normerio.revboaformanoandroid3.auth;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory> implements MembersInjector<AuthenticationHandlerFactory>, Provider<AuthenticationHandlerFactory> {
  private Binding<ObjectGraph> _applicationGraph;

  public AuthenticationHandlerFactory$$InjectAdapter() {
    super("br.com.normerio.revboaformanoandroid3.auth.AuthenticationHandlerFactory", "members/br.com.normerio.revboaformanoandroid3.auth.AuthenticationHandlerFactory", true, AuthenticationHandlerFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _applicationGraph = (Binding<ObjectGraph>)linker.requestBinding("dagger.ObjectGraph", AuthenticationHandlerFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The graph is a field dependency, not a constructor argument, so it goes into the
    // members-injection set and getBindings stays empty.
    injectMembersBindings.add(_applicationGraph);
  }

  @Override
  public AuthenticationHandlerFactory get() {
    AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationHandlerFactory object) {
    object._applicationGraph = _applicationGraph.get();
  }

}
