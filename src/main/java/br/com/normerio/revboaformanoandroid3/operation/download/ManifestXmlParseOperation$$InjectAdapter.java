/*
 * Supplies field injection for ManifestXmlParseOperation. attach requests the PurgeManager binding
 * and the members binding of Operation from the linker, and getDependencies lists both.
 * injectMembers sets _purgeManager before passing the object to the Operation binding for its
 * inherited fields. The bindings are null until attach runs, so injection depends on linking
 * first.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestXmlParseOperation$$InjectAdapter extends Binding<ManifestXmlParseOperation> implements MembersInjector<ManifestXmlParseOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<Operation> supertype;

  public ManifestXmlParseOperation$$InjectAdapter() {
    super(null, "members/br.com.normerio.revboaformanoandroid3.operation.download.ManifestXmlParseOperation", false, ManifestXmlParseOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>)linker.requestBinding("br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager", ManifestXmlParseOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>)linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.operation.Operation", ManifestXmlParseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestXmlParseOperation object) {
    object._purgeManager = _purgeManager.get();
    // The purge manager is set before the superclass members, matching the order listed in
    // getDependencies.
    supertype.injectMembers(object);
  }

}
