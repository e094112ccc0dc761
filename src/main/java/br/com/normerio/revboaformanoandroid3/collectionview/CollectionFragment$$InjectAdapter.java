/*
 * Dagger binding that builds CollectionFragment through its no-argument constructor and then fills
 * nine fields with instances from other bindings. The linker first calls attach, which looks up
 * each dependency by the fully qualified name of its type. getDependencies then reports those
 * lookups so the graph can be checked and linked. After that, get or injectMembers can run. If get
 * or injectMembers runs before attach, every binding field is still null and the first assignment
 * throws NullPointerException.
 */
package br.com.normerio.revboaformanoandroid3.collectionview;

import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewUtils;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.ViewControllerFactory;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Each field holds the resolved binding for one injected member of CollectionFragment, in the same
 * order as the assignments in injectMembers.
 */
public final class CollectionFragment$$InjectAdapter extends Binding<CollectionFragment> implements MembersInjector<CollectionFragment>, Provider<CollectionFragment> {
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<CollectionViewUtils> _collectionViewUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<ViewFactory> _viewFactory;
  private Binding<PinManager> _pinManager;

  public CollectionFragment$$InjectAdapter() {
    // The first key is for providing a CollectionFragment and the second for injecting its
    // members; false marks the binding as not a singleton, so every get call returns a new
    // fragment.
    super("br.com.normerio.revboaformanoandroid3.collectionview.CollectionFragment", "members/br.com.normerio.revboaformanoandroid3.collectionview.CollectionFragment", false, CollectionFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key string must equal the target type's fully qualified name, or the linker cannot match
    // it to a provider; CollectionFragment.class is passed as the requester for error reporting.
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.controller.ViewControllerFactory", CollectionFragment.class, getClass().getClassLoader());
    _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewUtils", CollectionFragment.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.signal.SignalFactory", CollectionFragment.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization", CollectionFragment.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.DeviceUtils", CollectionFragment.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor", CollectionFragment.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils", CollectionFragment.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory", CollectionFragment.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager", CollectionFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine dependencies go into the members-injection set and none into getBindings, because
    // the fragment is built with a plain constructor that takes no injected arguments.
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_collectionViewUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_pinManager);
  }

  @Override
  public CollectionFragment get() {
    // Construction and injection are separate steps, so a fragment made by the system rather than
    // through get can still be filled by calling injectMembers directly.
    CollectionFragment result = new CollectionFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CollectionFragment object) {
    // Writes straight into the fragment's fields, which therefore must not be private; each call
    // to a binding's get may return a new or a shared instance, depending on that binding.
    object._controllerFactory = _controllerFactory.get();
    object._collectionViewUtils = _collectionViewUtils.get();
    object._signalFactory = _signalFactory.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._deviceUtils = _deviceUtils.get();
    object._executor = _executor.get();
    object._threadUtils = _threadUtils.get();
    object._viewFactory = _viewFactory.get();
    object._pinManager = _pinManager.get();
  }
}
