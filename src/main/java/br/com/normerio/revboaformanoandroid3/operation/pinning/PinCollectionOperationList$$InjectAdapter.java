/*
 * Dagger members-injection binding that fills the four injected fields of
 * PinCollectionOperationList and then hands the object to the binding for OperationList members.
 * The linker calls attach first, which looks up one binding per dependency by its key.
 * getDependencies then reports every one of them for graph checks. injectMembers can only run
 * after attach, because it reads the bindings that attach stored.
 */
package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinUtils;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationList;
import br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for constructing {@link br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionOperationList} instances. 
 */
public final class PinCollectionOperationList$$InjectAdapter extends Binding<PinCollectionOperationList> implements MembersInjector<PinCollectionOperationList> {
  /**
   * Each field holds the resolved binding for one injected field of the target and is set only in
   * attach.
   */
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<OperationFactory> _operationFactory;
  private Binding<PinManager> _pinManager;
  private Binding<PinUtils> _pinUtils;
  /**
   * Binding for the superclass's members, so fields declared on OperationList are filled as well.
   */
  private Binding<OperationList> supertype;

  /**
   * Creates a binding for {@link br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionOperationList} field and method
   * injections.
   */
  public PinCollectionOperationList$$InjectAdapter() {
    // A null provide key with a members/ key makes this a members-only binding, and false marks it
    // as not a singleton.
    super(null, "members/br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionOperationList", false, PinCollectionOperationList.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified type name of the field being injected, and
    // PinCollectionOperationList is passed as the requester for error reports.
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.operation.OperationFactory", PinCollectionOperationList.class, getClass().getClassLoader());
    _pinUtils = (Binding<PinUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinUtils", PinCollectionOperationList.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager", PinCollectionOperationList.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils", PinCollectionOperationList.class, getClass().getClassLoader());
    // The members/ key asks for an injector rather than a provider, and the trailing false, true
    // let OperationList have no injectable fields of its own.
    supertype = (Binding<OperationList>) linker.requestBinding("members/br.com.normerio.revboaformanoandroid3.operation.OperationList", PinCollectionOperationList.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members-injection set is filled, since this binding never constructs the object.
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_pinUtils);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Subclass fields are assigned first, then the supertype binding fills whatever OperationList
   * declares.
   */
  @Override
  public void injectMembers(PinCollectionOperationList object) {
    object._operationFactory = _operationFactory.get();
    object._pinUtils = _pinUtils.get();
    object._pinManager = _pinManager.get();
    object._databaseUtils = _databaseUtils.get();
    supertype.injectMembers(object);
  }

}
