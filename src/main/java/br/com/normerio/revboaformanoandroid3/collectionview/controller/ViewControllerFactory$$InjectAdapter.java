/*
 * Supplies ViewControllerFactory instances to the Dagger 1 object graph by building them with the
 * no-argument constructor and then assigning their twenty @Inject fields. The linker first calls
 * attach, which looks up one Binding per dependency by its fully qualified type name. The graph
 * then calls getDependencies to collect those bindings so it can link them. Only after that do get
 * or injectMembers read each binding's value into the matching field. The bindings are kept in
 * fields shared by every later call, so attach must run before any other method.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import br.com.normerio.revboaformanoandroid3.analytics.ArticleEvents;
import br.com.normerio.revboaformanoandroid3.analytics.BannerEvents;
import br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents;
import br.com.normerio.revboaformanoandroid3.analytics.SearchEvents;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.FontUtils;
import br.com.normerio.revboaformanoandroid3.utils.NetworkUtils;
import br.com.normerio.revboaformanoandroid3.utils.PreferencesService;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that creates instances of {@link ViewControllerFactory}
 * with their dependencies injected automatically.
 */
public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory> implements MembersInjector<ViewControllerFactory>, Provider<ViewControllerFactory> {
  /**
   * Each of these fields holds the linker's binding for the ViewControllerFactory field of the
   * same name. All of them stay null until attach runs, so calling get or injectMembers earlier
   * throws NullPointerException.
   */
  private Binding<SignalFactory> _signalFactory;

  private Binding<ArticleViewUtils> _articleViewUtils;

  private Binding<SettingsService> _settingsService;

  private Binding<ThreadUtils> _threadUtils;

  private Binding<BackgroundExecutor> _executor;

  private Binding<DeviceUtils> _deviceUtils;

  private Binding<ViewFactory> _viewFactory;

  private Binding<NetworkUtils> _networkUtils;

  private Binding<CollectionEvents> _collectionEvents;

  private Binding<ArticleEvents> _articleEvents;

  private Binding<BannerEvents> _bannerEvents;

  private Binding<ReferralMetrics> _referralMetrics;

  private Binding<EntitlementService> _entitlementService;

  private Binding<AuthenticationModel> _authenticationModel;

  private Binding<PreferencesService> _preferencesService;

  private Binding<PurgeManager> _purgeManager;

  private Binding<SearchEvents> _searchEvents;

  private Binding<PinManager> _pinManager;

  private Binding<FontUtils> _fontUtils;

  private Binding<ChromeCustomization> _chromeCustomization;

  public ViewControllerFactory$$InjectAdapter() {
    // The first key is the provide key and the second, with the members/ prefix, is the key for
    // member injection. Both are built from the fully qualified class name, so moving or renaming
    // ViewControllerFactory must be mirrored here. The true argument registers the binding as a
    // singleton, matching the @Singleton annotation on the class, so the graph hands out one
    // shared instance.
    super("br.com.normerio.revboaformanoandroid3.collectionview.controller.ViewControllerFactory", "members/br.com.normerio.revboaformanoandroid3.collectionview.controller.ViewControllerFactory", true, ViewControllerFactory.class);
  }

  /**
   * Asks the linker for one binding per dependency and names ViewControllerFactory as the class
   * that requires it. A returned binding may not be linked yet, so its value is read later in
   * injectMembers and never here.
   */
  @Override
  public void attach(Linker linker) {
    // The key string must equal the key under which SignalFactory is provided. The same holds for
    // every request below, so a renamed or moved dependency type needs its string updated by hand.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.signal.SignalFactory", ViewControllerFactory.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.controller.ArticleViewUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.configuration.SettingsService", ViewControllerFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor", ViewControllerFactory.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.DeviceUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory", ViewControllerFactory.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.NetworkUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.ArticleEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _bannerEvents = (Binding<BannerEvents>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.BannerEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics", ViewControllerFactory.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService", ViewControllerFactory.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel", ViewControllerFactory.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.PreferencesService", ViewControllerFactory.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager", ViewControllerFactory.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.analytics.SearchEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager", ViewControllerFactory.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.utils.FontUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization", ViewControllerFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_articleEvents);
    injectMembersBindings.add(_bannerEvents);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(_chromeCustomization);
  }

  /**
   * Builds the object with the no-argument constructor and only then fills its fields, so those
   * fields are still null while the constructor body runs. Because the binding is registered as a
   * singleton, Dagger 1 caches the instance this returns instead of building one per request.
   */
  @Override
  public ViewControllerFactory get() {
    ViewControllerFactory result = new ViewControllerFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns each field from its binding's current value. For a dependency bound as a singleton
   * this is the shared instance; otherwise each get may build a new one. The assignments write
   * straight to package-private fields, which works only because this class sits in
   * ViewControllerFactory's package. Making one of those fields private there would break
   * compilation here.
   */
  @Override
  public void injectMembers(ViewControllerFactory object) {
    object._signalFactory = _signalFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._settingsService = _settingsService.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._deviceUtils = _deviceUtils.get();
    object._viewFactory = _viewFactory.get();
    object._networkUtils = _networkUtils.get();
    object._collectionEvents = _collectionEvents.get();
    object._articleEvents = _articleEvents.get();
    object._bannerEvents = _bannerEvents.get();
    object._referralMetrics = _referralMetrics.get();
    object._entitlementService = _entitlementService.get();
    object._authenticationModel = _authenticationModel.get();
    object._preferencesService = _preferencesService.get();
    object._purgeManager = _purgeManager.get();
    object._searchEvents = _searchEvents.get();
    object._pinManager = _pinManager.get();
    object._fontUtils = _fontUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
