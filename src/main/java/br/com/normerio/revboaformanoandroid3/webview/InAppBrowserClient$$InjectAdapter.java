/*
 * Dagger binding that injects NetworkUtils and SharedResourceUtils into an existing
 * InAppBrowserClient. With a null provide key, it never creates clients itself. attach must
 * resolve both bindings first. getDependencies lists them as member-injection dependencies so the
 * linker can check they are available.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import br.com.normerio.revboaformanoandroid3.utils.NetworkUtils;
import br.com.normerio.revboaformanoandroid3.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class InAppBrowserClient$$InjectAdapter extends Binding<InAppBrowserClient> implements MembersInjector<InAppBrowserClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public InAppBrowserClient$$InjectAdapter() {
    // The false argument marks the binding as not a singleton.
    super(null, "members/br.com.normerio.revboaformanoandroid3.webview.InAppBrowserClient", false, InAppBrowserClient.class);
  }

  @Override
  public void attach(Linker adaptersLinker) {
    _networkUtils = (Binding<NetworkUtils>) adaptersLinker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.NetworkUtils", InAppBrowserClient.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) adaptersLinker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.SharedResourceUtils", InAppBrowserClient.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  @Override
  public void injectMembers(InAppBrowserClient object) {
    object._networkUtils = _networkUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }
}
