/*
 * Dagger members-injection binding for PinCollectionArticlesOperation. attach asks the linker for
 * bindings of PurgeManager, ExceptionUtils and PinUtils plus the members binding of the Operation
 * superclass. getDependencies reports all four as members-injection dependencies, and
 * injectMembers copies a value from each into the operation's fields before delegating to the
 * superclass binding. attach must run before the other two methods, since until then the four
 * binding fields are null.
 */
package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinUtils;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;
import br.com.normerio.revboaformanoandroid3.utils.ExceptionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the members of {@link PinCollectionArticlesOperation}.
 */
public final class PinCollectionArticlesOperation$$InjectAdapter extends Binding<PinCollectionArticlesOperation> implements MembersInjector<PinCollectionArticlesOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<ExceptionUtils> _exceptionUtils;
  private Binding<PinUtils> _pinUtils;
  private Binding<Operation> supertype;

  public PinCollectionArticlesOperation$$InjectAdapter() {
    // The null provide key and the "members/" key make this binding inject fields into an existing
    // instance rather than construct one; false marks it as not a singleton.
    super(null, "members/br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionArticlesOperation", false, PinCollectionArticlesOperation.class);
  }

  /**
   * Used by Dagger to resolve this binding.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    _exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.ExceptionUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    _pinUtils = (Binding<PinUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    // The two extra flags ask for the superclass members binding without requiring it to have
    // injections and in library mode, so Operation may have no injected members of its own.
    supertype = (Binding<Operation>) linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.operation.Operation", PinCollectionArticlesOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used by Dagger to resolve this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_exceptionUtils);
    injectMembersBindings.add(_pinUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PinCollectionArticlesOperation object) {
    // These fields are package-private in the operation, which lets this adapter in the same
    // package assign them directly.
    object._purgeManager = _purgeManager.get();
    object._exceptionUtils = _exceptionUtils.get();
    object._pinUtils = _pinUtils.get();
    // Superclass members are injected after the subclass's own fields.
    supertype.injectMembers(object);
  }

}
