/*
 * Supplies field injection for ManifestXmlDownloadOperation through Dagger's binding API. attach
 * asks the linker for the logging service, the chrome customization and the members binding of
 * AbstractDynamicContentDownloadOperation. getDependencies reports all three as members-injection
 * dependencies. injectMembers then fills the two fields and hands the object to the parent
 * binding. attach must run before injectMembers, because the binding fields stay null until then.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestXmlDownloadOperation$$InjectAdapter extends Binding<ManifestXmlDownloadOperation> implements MembersInjector<ManifestXmlDownloadOperation> {
  private Binding<LoggingService> _loggingService;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<AbstractDynamicContentDownloadOperation> supertype;

  public ManifestXmlDownloadOperation$$InjectAdapter() {
    // The "members/" key marks this as a binding that fills fields of an existing instance rather
    // than providing one.
    super(null, "members/br.com.normerio.revboaformanoandroid3.operation.download.ManifestXmlDownloadOperation", false, ManifestXmlDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _loggingService = (Binding<LoggingService>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.logging.LoggingService", ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization", ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    supertype = (Binding<AbstractDynamicContentDownloadOperation>)linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.operation.download.AbstractDynamicContentDownloadOperation", ManifestXmlDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestXmlDownloadOperation object) {
    object._loggingService = _loggingService.get();
    object._chromeCustomization = _chromeCustomization.get();
    // The parent binding fills the fields declared by AbstractDynamicContentDownloadOperation,
    // after this class's own two fields are set.
    supertype.injectMembers(object);
  }

}
