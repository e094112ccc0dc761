/*
 * Fills the static `PersistenceManager` field of `Layout`. `attach` must run before `inject`, and
 * `inject` must run before the first `Layout.getDao` call, which reads that field.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class Layout$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager", Layout.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // Writes a static field, so every `Layout` shares the manager set here.
    Layout._persistenceManager = _persistenceManager.get();
  }
}
