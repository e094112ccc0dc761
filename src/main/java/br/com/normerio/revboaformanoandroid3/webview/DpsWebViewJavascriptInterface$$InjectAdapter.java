/*
 * Dagger binding that fills the two injected fields of an existing DpsWebViewJavascriptInterface.
 * It has no provide key, so it only injects members and never constructs the interface itself.
 * attach resolves the ExternalIntentHandler and ThreadUtils bindings, and getDependencies reports
 * both as member-injection dependencies. injectMembers then copies their current values into the
 * object. attach must run before injectMembers, or the binding fields are still null.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import br.com.normerio.revboaformanoandroid3.utils.ExternalIntentHandler;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface> implements MembersInjector<DpsWebViewJavascriptInterface> {
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<ThreadUtils> _threadUtils;

  public DpsWebViewJavascriptInterface$$InjectAdapter() {
    // The false argument marks the binding as not a singleton.
    super(null, "members/br.com.normerio.revboaformanoandroid3.webview.DpsWebViewJavascriptInterface", false, DpsWebViewJavascriptInterface.class);
  }

  @Override
  public void attach(Linker linker) {
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(DpsWebViewJavascriptInterface object) {
    object._externalIntentHandler = _externalIntentHandler.get();
    object._threadUtils = _threadUtils.get();
  }
}
