/*
 * Injects a PdfAssetView's members for the Dagger object graph: it sets _preferencesService, then
 * hands the same object to the AssetView members binding so the inherited fields are filled too.
 * attach must run before injectMembers, since both bindings start out null.
 */
package br.com.normerio.revboaformanoandroid3.content;

import br.com.normerio.revboaformanoandroid3.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PdfAssetView$$InjectAdapter extends Binding<PdfAssetView> implements MembersInjector<PdfAssetView> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<AssetView> supertype;

  public PdfAssetView$$InjectAdapter() {
    // A null provide key means the graph can only inject into an existing PdfAssetView, never
    // construct one; false marks it as not a singleton.
    super(null, "members/br.com.normerio.revboaformanoandroid3.content.PdfAssetView", false, PdfAssetView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.PreferencesService", PdfAssetView.class, getClass().getClassLoader());
    supertype = (Binding<AssetView>) linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.content.AssetView", PdfAssetView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PdfAssetView object) {
    object._preferencesService = _preferencesService.get();
    supertype.injectMembers(object);
  }
}
