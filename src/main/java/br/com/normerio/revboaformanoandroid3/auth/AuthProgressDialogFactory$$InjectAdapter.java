/*
 * Supplies AuthProgressDialogFactory instances to the dependency graph by calling the no-argument
 * constructor; there are no fields to inject.
 */
package br.com.normerio.revboaformanoandroid3.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory> implements Provider<AuthProgressDialogFactory> {
  public AuthProgressDialogFactory$$InjectAdapter() {
    // The third argument, true, marks the binding as singleton, so the graph reuses one factory
    // instead of building a new one on each request.
    super("br.com.normerio.revboaformanoandroid3.auth.AuthProgressDialogFactory", "members/br.com.normerio.revboaformanoandroid3.auth.AuthProgressDialogFactory", true, AuthProgressDialogFactory.class);
  }

  @Override
  public AuthProgressDialogFactory get() {
    AuthProgressDialogFactory result = new AuthProgressDialogFactory();
    return result;
  }

}
