/*
 * Supplies a CollectionViewController with seventeen collaborators through Dagger's field
 * injection. The Linker first calls attach, which resolves one Binding per collaborator, keyed by
 * its fully qualified class name. getDependencies then reports those bindings so the graph can
 * link them. injectMembers finally reads each binding's value into the matching field of an
 * existing controller. The adapter's fields carry state between these steps, so injectMembers only
 * works after attach has filled them. No controller is created here: it is built elsewhere and
 * handed in.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager;
import br.com.normerio.revboaformanoandroid3.content.MediaPlaybackManager;
import br.com.normerio.revboaformanoandroid3.content.MemoryManager;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationManager;
import br.com.normerio.revboaformanoandroid3.operation.download.ApplicationDownloadManager;
import br.com.normerio.revboaformanoandroid3.placeholder.peekaboo.PeekabooManager;
import br.com.normerio.revboaformanoandroid3.utils.NetworkUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory;
import br.com.normerio.revboaformanoandroid3.webview.DpsCordovaWebViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Extends Binding so the object graph can treat it as a node with dependencies, and implements
 * MembersInjector so callers can fill the fields of a controller they constructed themselves.
 */
public final class CollectionViewController$$InjectAdapter extends Binding<CollectionViewController>
    implements MembersInjector<CollectionViewController> {
  /**
   * Each field holds the Binding returned for one collaborator type. All are null until attach
   * runs, and each name mirrors the controller field it feeds in injectMembers.
   */
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityFactory> _entityFactory;
  private Binding<ViewFactory> _viewFactory;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<MemoryManager> _memoryManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<PeekabooManager> _peekabooManager;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<EntitlementService> _entitlementService;
  private Binding<CollectionViewUtils> _collectionViewUtils;
  private Binding<ApplicationDownloadManager> _applicationDownloadManager;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<DpsCordovaWebViewFactory> _webViewFactory;
  private Binding<PinManager> _pinManager;
  private Binding<OperationManager> _operationManager;
  private Binding<OperationFactory> _operationFactory;

  public CollectionViewController$$InjectAdapter() {
    // A null provide key means this binding offers no way to construct a controller, only the
    // "members/" key for injecting into one. False marks it as not a singleton, and the class
    // argument names the type that requires this binding.
    super(null, "members/br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewController", false, CollectionViewController.class);
  }

  /**
   * Used internally by this injector to retrieve dependencies.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request passes the collaborator's fully qualified class name as its key and this
    // adapter's class loader. The unchecked cast is needed because requestBinding does not return
    // a typed Binding. A new injected field needs four matching edits with the same key: a field,
    // a request here, an entry in getDependencies and an assignment in injectMembers.
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor", CollectionViewController.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory", CollectionViewController.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory", CollectionViewController.class, getClass().getClassLoader());
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.controller.ViewControllerFactory", CollectionViewController.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.content.MemoryManager", CollectionViewController.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils", CollectionViewController.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.content.MediaPlaybackManager", CollectionViewController.class, getClass().getClassLoader());
    _peekabooManager = (Binding<PeekabooManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.placeholder.peekaboo.PeekabooManager", CollectionViewController.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.NetworkUtils", CollectionViewController.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService", CollectionViewController.class, getClass().getClassLoader());
    _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewUtils", CollectionViewController.class, getClass().getClassLoader());
    _applicationDownloadManager = (Binding<ApplicationDownloadManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.operation.download.ApplicationDownloadManager", CollectionViewController.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel", CollectionViewController.class, getClass().getClassLoader());
    _webViewFactory = (Binding<DpsCordovaWebViewFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.webview.DpsCordovaWebViewFactory", CollectionViewController.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager", CollectionViewController.class, getClass().getClassLoader());
    _operationManager = (Binding<OperationManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.operation.OperationManager", CollectionViewController.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.operation.OperationFactory", CollectionViewController.class, getClass().getClassLoader());
  }

  /**
   * Used internally this injector to retrieve dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into injectMembersBindings and none into getBindings, because the
    // controller receives these collaborators only through its fields, never through a
    // constructor. A binding left out here is not reported to the graph as one of the controller's
    // dependencies.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_peekabooManager);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_collectionViewUtils);
    injectMembersBindings.add(_applicationDownloadManager);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_webViewFactory);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_operationFactory);
  }

  @Override
  public void injectMembers(CollectionViewController object) {
    // Assigns each controller field directly, which compiles only because those fields are visible
    // to this class in the same package. Calling this before attach would dereference null
    // bindings and throw NullPointerException.
    object._executor = _executor.get();
    object._entityFactory = _entityFactory.get();
    object._viewFactory = _viewFactory.get();
    object._controllerFactory = _controllerFactory.get();
    object._memoryManager = _memoryManager.get();
    object._threadUtils = _threadUtils.get();
    object._mediaManager = _mediaManager.get();
    object._peekabooManager = _peekabooManager.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementService = _entitlementService.get();
    object._collectionViewUtils = _collectionViewUtils.get();
    object._applicationDownloadManager = _applicationDownloadManager.get();
    object._authenticationModel = _authenticationModel.get();
    object._webViewFactory = _webViewFactory.get();
    object._pinManager = _pinManager.get();
    object._operationManager = _operationManager.get();
    object._operationFactory = _operationFactory.get();
  }
}
