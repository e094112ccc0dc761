/*
 * Dagger members-injection binding that fills the PurgeManager and PinUtils fields of
 * UnpinCollectionOperation and then hands the object to the binding for Operation members. attach
 * must run before injectMembers, because it resolves and stores each dependency binding.
 * getDependencies reports the same three bindings for graph checks.
 */
package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinUtils;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for constructing {@link br.com.normerio.revboaformanoandroid3.operation.pinning.UnpinCollectionOperation} instances. 
 */
public final class UnpinCollectionOperation$$InjectAdapter extends Binding<UnpinCollectionOperation> implements MembersInjector<UnpinCollectionOperation> {
  private Binding<PinUtils> _pinUtils;
  private Binding<PurgeManager> _purgeManager;
  /**
   * Binding for the superclass's members, so fields on Operation are injected as well.
   */
  private Binding<Operation> supertype;

  /**
   * Creates a binding for {@link br.com.normerio.revboaformanoandroid3.operation.pinning.UnpinCollectionOperation} field and method
   * injections.
   */
  public UnpinCollectionOperation$$InjectAdapter() {
    // A null provide key marks a members-only binding. This operation is built with its
    // constructor and has its fields filled afterwards.
    super(null, "members/br.com.normerio.revboaformanoandroid3.operation.pinning.UnpinCollectionOperation", false, UnpinCollectionOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are the fully qualified type names of the injected fields.
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager", UnpinCollectionOperation.class, getClass().getClassLoader());
    _pinUtils = (Binding<PinUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinUtils", UnpinCollectionOperation.class, getClass().getClassLoader());
    // The members/ key with false, true lets Operation have no injectable fields of its own.
    supertype = (Binding<Operation>) linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.operation.Operation", UnpinCollectionOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members-injection set is filled, since no constructor injection takes place.
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_pinUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(UnpinCollectionOperation object) {
    object._purgeManager = _purgeManager.get();
    object._pinUtils = _pinUtils.get();
    // Runs after the subclass fields are set, so every field is filled before the object is used.
    supertype.injectMembers(object);
  }

}
