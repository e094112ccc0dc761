/*
 * Dagger binding that both creates and injects InAppBrowserFragment. Unlike the member-only
 * adapters, it registers a provide key, so the graph can hand out new fragments through get.
 * attach resolves the WebViewUtils, ExternalIntentHandler, WebViewClientFactory and
 * ChromeCustomization bindings, and getDependencies reports all four as member-injection
 * dependencies. injectMembers copies their current values into the fragment's fields.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.utils.ExternalIntentHandler;
import br.com.normerio.revboaformanoandroid3.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment> implements Provider<InAppBrowserFragment>, MembersInjector<InAppBrowserFragment> {
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<WebViewClientFactory> _webViewClientFactory;
  private Binding<ChromeCustomization> _chromeCustomization;

  public InAppBrowserFragment$$InjectAdapter() {
    // The first key makes the fragment providable, and the second allows injection of existing
    // instances. The false argument means each call to get builds a new fragment rather than
    // reusing one.
    super("br.com.normerio.revboaformanoandroid3.webview.InAppBrowserFragment", "members/br.com.normerio.revboaformanoandroid3.webview.InAppBrowserFragment", false, InAppBrowserFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.web.WebViewUtils", InAppBrowserFragment.class, getClass().getClassLoader());
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.ExternalIntentHandler", InAppBrowserFragment.class, getClass().getClassLoader());
    _webViewClientFactory = (Binding<WebViewClientFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.webview.WebViewClientFactory", InAppBrowserFragment.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization", InAppBrowserFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_webViewClientFactory);
    injectMembersBindings.add(_chromeCustomization);
  }

  @Override
  public InAppBrowserFragment get() {
    // Uses the no-argument constructor and injects members before returning, so callers receive a
    // fragment whose four fields are already set.
    InAppBrowserFragment result = new InAppBrowserFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(InAppBrowserFragment object) {
    // attach must have run first; otherwise each binding field is null and this call throws.
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._webViewClientFactory = _webViewClientFactory.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
