/*
 * Builds the controllers, managers and context objects of the collection view and hands each the
 * shared services it needs, so callers supply only per-screen values such as the activity,
 * fragment and elements. All service fields are filled by injection after the empty constructor
 * runs. Because the class is a singleton, every object it creates shares the same service
 * instances. createCollectionContext stores the factory itself inside each CollectionContext, and
 * that context is what callers pass back into the entity, article-content and metering create
 * methods. Every create method builds a new object per call and keeps no reference to it.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import br.com.normerio.revboaformanoandroid3.analytics.ArticleEvents;
import br.com.normerio.revboaformanoandroid3.analytics.BannerEvents;
import br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents;
import br.com.normerio.revboaformanoandroid3.analytics.SearchEvents;
import br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionActivity;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionFragment;
import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.collectionview.paywall.MeteringDwellManager;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager;
import br.com.normerio.revboaformanoandroid3.collectionview.view.CollectionView;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.content.overlays.binding.OverlayBindingActionService;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.Publication;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.operation.download.ApplicationDownloadManager;
import br.com.normerio.revboaformanoandroid3.operation.download.CollectionDownloadManager;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.FontUtils;
import br.com.normerio.revboaformanoandroid3.utils.NetworkUtils;
import br.com.normerio.revboaformanoandroid3.utils.PreferencesService;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewControllerFactory {
    /**
     * These fields are filled by the injection adapter right after construction, never by this
     * class. They are null inside the constructor, so no service may be used there. They are
     * package-private so the adapter in this package can assign them directly.
     */
    @Inject SettingsService _settingsService;
    @Inject DeviceUtils _deviceUtils;
    @Inject AuthenticationModel _authenticationModel;
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject BackgroundExecutor _executor;
    @Inject ViewFactory _viewFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject SearchEvents _searchEvents;
    @Inject NetworkUtils _networkUtils;
    @Inject CollectionEvents _collectionEvents;
    @Inject ReferralMetrics _referralMetrics;
    @Inject ArticleEvents _articleEvents;
    @Inject BannerEvents _bannerEvents;
    @Inject EntitlementService _entitlementService;
    @Inject SignalFactory _signalFactory;
    @Inject PreferencesService _preferencesService;
    @Inject PurgeManager _purgeManager;
    @Inject PinManager _pinManager;
    @Inject FontUtils _fontUtils;
    @Inject ChromeCustomization _chromeCustomization;

    /**
     * Kept empty and argument-free because the injection adapter calls it directly and sets the
     * fields afterwards.
     */
    @Inject
    public ViewControllerFactory(){}

    /**
     * Chooses the controller by the runtime type of the element's content. An Article gets an
     * ArticleViewController, a Collection gets a BrowseViewController, and any other type raises
     * IllegalArgumentException naming that type's simple class name. isVisibleToUser is passed
     * only to the article controller. If getContentElement returns null, both instanceof checks
     * fail and building the message calls getClass on null, so a NullPointerException is thrown
     * instead.
     */
    public AbstractEntityViewController createEntityViewController(
            CollectionContext controllerContext,
            CollectionElement collectionElement,
            int distanceFromFocusElement,
            int viewableElementIndex,
            boolean isVisibleToUser,
            boolean suppressNewDownloads) {
        ContentElement<?> contentElement = collectionElement.getContentElement();
        // Every branch below either assigns this or throws, so the method never returns null.
        AbstractEntityViewController controller = null;

        if (contentElement instanceof Article)
            controller = new ArticleViewController(controllerContext, collectionElement, (Article)contentElement, distanceFromFocusElement, viewableElementIndex,
                    isVisibleToUser, suppressNewDownloads, _viewFactory, _executor,
                    _threadUtils, _deviceUtils, _signalFactory, _articleViewUtils);
        else if (contentElement instanceof Collection)
            controller = new BrowseViewController(controllerContext, collectionElement, distanceFromFocusElement, viewableElementIndex,
                    suppressNewDownloads, _threadUtils, _executor, _settingsService, _deviceUtils, _viewFactory, _networkUtils,
                    _collectionEvents, _articleEvents, _bannerEvents, _signalFactory, _purgeManager, _authenticationModel,
                    _searchEvents, _pinManager, _chromeCustomization);
        else
            throw new IllegalArgumentException("Unhandled collection element type: "
                    + contentElement.getClass().getSimpleName());

        return controller;
    }

    /**
     * The checks run in order and the HTML check wins first, so HTML content gets
     * HtmlArticleContentViewController even when it is an Article marked fit-to-screen. Only
     * non-HTML Articles with isFitToScreen true get the fixed-layout controller, which is also the
     * only one given isVisibleToUser. Everything else falls through to
     * PdfFitWidthArticleContentViewController, including non-HTML content that is not an Article,
     * so this method has no branch that rejects a type.
     */
    public AbstractArticleContentViewController createArticleContentViewController(
            CollectionContext collectionContext,
            DynamicContentContext contentContext,
            int distanceFromFocusElement,
            boolean isVisibleToUser) {
        AbstractArticleContentViewController articleContentViewController;

        // Determine if we should use an HTML-based view controller
        DynamicContent dynamicContent = contentContext.getDynamicContent();
        if (_articleViewUtils.isHtmlArticle(dynamicContent))
            articleContentViewController = new HtmlArticleContentViewController(
                    collectionContext,
                    contentContext,
                    distanceFromFocusElement, _signalFactory,
                    _collectionEvents, _articleEvents);
        else if (dynamicContent instanceof Article && ((Article)dynamicContent).isFitToScreen())
            articleContentViewController = new FixedLayoutArticleContentViewController(
                    collectionContext,
                    contentContext,
                    distanceFromFocusElement,
                    isVisibleToUser, _signalFactory,_collectionEvents, _articleEvents);
        else
            articleContentViewController = new PdfFitWidthArticleContentViewController(
                    collectionContext,
                    contentContext,
                    distanceFromFocusElement, _signalFactory,
                    _collectionEvents, _articleEvents);

        return articleContentViewController;
    }

    /**
     * Takes all its collaborators from the caller and, unlike the other create methods, passes
     * none of the injected services.
     */
    public CollectionViewController createCollectionViewController(
            CollectionActivity activity,
            HudViewController hudViewController,
            CollectionFragment fragment,
            CollectionView collectionView,
            LoadAt loadAt) {
        return new CollectionViewController(activity, hudViewController, fragment, collectionView, loadAt);
    }

    /**
     * Hands the HUD controller twelve of the shared services, with the activity as the only
     * per-call value. This is the only method that passes _referralMetrics, _entitlementService,
     * _preferencesService and _fontUtils on.
     */
    public HudViewController createHudViewController(CollectionActivity activity) {
        return new HudViewController(activity, _threadUtils, _referralMetrics, _executor,
                _networkUtils, _entitlementService, _authenticationModel, _viewFactory,
                _preferencesService, _deviceUtils, _searchEvents, _fontUtils, _chromeCustomization);
    }

    /**
     * Passes this factory as one of the context's arguments, so each context holds a reference to
     * the singleton factory. All other arguments come from the caller unchanged.
     */
    public CollectionContext createCollectionContext(CollectionActivity activity,
                                                     HudViewController hudViewController,
                                                     CollectionElement collectionElement,
                                                     UnversionedReference<Publication> publication,
                                                     CollectionElement drawerCollectionElement,
                                                     CollectionFragment collectionFragment,
                                                     ApplicationDownloadManager appDownloadManager,
                                                     boolean isDirectOpen) {
        return new CollectionContext(activity,
                hudViewController,
                collectionElement,
                publication,
                drawerCollectionElement,
                collectionFragment,
                appDownloadManager,
                this,
                isDirectOpen);
    }

    /**
     * Each call returns a new service bound to the given fragment, but all of them share the one
     * background executor.
     */
    public OverlayBindingActionService createOverlayBindingActionService(CollectionFragment collectionFragment) {
        return new OverlayBindingActionService(_executor, collectionFragment);
    }

    /**
     * The second constructor argument is always true here, so every download manager made through
     * this factory gets the same setting.
     */
    public CollectionDownloadManager createCollectionDownloadManager(Collection collection,
                                                                     CollectionScrollPositionManager scrollPositionManager) {
        return new CollectionDownloadManager(collection, true, scrollPositionManager, _signalFactory);
    }

    /**
     * Uses no injected service; both arguments come from the caller.
     */
    public MeteringDwellManager createMeteringDwellManager(CollectionContext collectionContext,
                                                           CollectionScrollPositionManager scrollPositionManager) {
        return new MeteringDwellManager(collectionContext, scrollPositionManager);
    }

    /**
     * Passes the shared signal factory, so scroll position managers, download managers and
     * controllers made here all use one SignalFactory instance.
     */
    public CollectionScrollPositionManager createCollectionScrollPositionManager(CollectionElement collectionElement,
                                                                                 Collection collection,
                                                                                 CollectionScrollPositionManager.ScrollPositionManagerMode scrollPositionManagerMode,
                                                                                 boolean isDirectOpenTo) {
        return new CollectionScrollPositionManager(collectionElement, collection, scrollPositionManagerMode, _signalFactory, isDirectOpenTo);
    }
}
