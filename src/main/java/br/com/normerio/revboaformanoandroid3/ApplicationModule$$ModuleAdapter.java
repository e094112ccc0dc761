/*
 * Registers the application-wide bindings of ApplicationModule with a Dagger 1 object graph by
 * using plain method calls instead of reflection. The outer adapter gives the graph three tables
 * when it is built: entry-point keys that may be member-injected, classes whose static fields are
 * injected, and an empty include list. When the graph links, getBindings adds one provider binding
 * per module method, keyed by the fully qualified type name. Each nested binding uses attach to
 * look up the bindings it depends on and reports them through getDependencies for validation. In
 * get it passes the resolved values to the matching module method.
 */
package br.com.normerio.revboaformanoandroid3;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewUtils;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinNotificationService;
import br.com.normerio.revboaformanoandroid3.entitlement.Entitlement;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.Banner;
import br.com.normerio.revboaformanoandroid3.model.CardMatrix;
import br.com.normerio.revboaformanoandroid3.model.CardTemplate;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.CollectionChunks;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.DistilledCardTemplate;
import br.com.normerio.revboaformanoandroid3.model.DynamicBanner;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollectionData;
import br.com.normerio.revboaformanoandroid3.model.Layout;
import br.com.normerio.revboaformanoandroid3.model.PagedChunk;
import br.com.normerio.revboaformanoandroid3.model.Publication;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.model.joins.ArticleSharedResource;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.joins.DynamicBannerSharedResource;
import br.com.normerio.revboaformanoandroid3.model.joins.LayoutCardTemplate;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.model.preflight.MasterAccount;
import br.com.normerio.revboaformanoandroid3.model.preflight.PreflightPublication;
import br.com.normerio.revboaformanoandroid3.pdf.MuPdfLibrary;
import br.com.normerio.revboaformanoandroid3.preflightview.PreflightModel;
import br.com.normerio.revboaformanoandroid3.proofing.ProofingService;
import br.com.normerio.revboaformanoandroid3.signal.collection.SignalingArrayList;
import br.com.normerio.revboaformanoandroid3.signal.collection.SignalingHashMap;
import br.com.normerio.revboaformanoandroid3.utils.DpsActivity;
import br.com.normerio.revboaformanoandroid3.utils.PdfUtils;
import br.com.normerio.revboaformanoandroid3.utils.UriUtils;

import com.adobe.reader.ARApp;
import com.fasterxml.jackson.core.JsonFactory;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Dagger 1 finds this class by appending $$ModuleAdapter to the module's class name, so renaming
 * the module or this class without the other breaks the lookup, and the graph then cannot load the
 * module's bindings this way.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<br.com.normerio.revboaformanoandroid3.ApplicationModule> {
 private static final String[] INJECTS = {
    "members/br.com.normerio.revboaformanoandroid3.library.settings.AcknowledgementActivity", 
    "members/br.com.normerio.revboaformanoandroid3.utils.ActivityLifecycleService", 
    "members/br.com.normerio.revboaformanoandroid3.utils.AlertUtils", 
    "members/br.com.normerio.revboaformanoandroid3.utils.AmasParser", 
    "members/br.com.normerio.revboaformanoandroid3.analytics.AnalyticsAppEvents", 
    "members/br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.ApplicationDownloadManager", 
    "members/br.com.normerio.revboaformanoandroid3.persistence.ApplicationOpenHelper", 
    "members/br.com.normerio.revboaformanoandroid3.model.Article", 
    "members/br.com.normerio.revboaformanoandroid3.model.joins.ArticleSharedResource", 
    "members/br.com.normerio.revboaformanoandroid3.analytics.ArticleEvents", 
    "members/br.com.normerio.revboaformanoandroid3.utils.ArticlesJsonParser", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.controller.ArticleViewController", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.controller.ArticleViewUtils", 
    "members/br.com.normerio.revboaformanoandroid3.articlemodel.parser.ArticleXmlReader", 
    "members/br.com.normerio.revboaformanoandroid3.content.AssetView", 
    "members/br.com.normerio.revboaformanoandroid3.auth.AuthenticationHandler", 
    "members/br.com.normerio.revboaformanoandroid3.auth.AuthenticationHandlerFactory", 
    "members/br.com.normerio.revboaformanoandroid3.auth.AuthProgressDialogFactory", 
    "members/br.com.normerio.revboaformanoandroid3.utils.BackdoorUtils", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.BackgroundAudioService", 
    "members/br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor", 
    "members/br.com.normerio.revboaformanoandroid3.model.Banner", 
    "members/br.com.normerio.revboaformanoandroid3.analytics.BannerEvents", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.binding.BindingsFactory", 
    "members/br.com.normerio.revboaformanoandroid3.image.BitmapFactory", 
    "members/br.com.normerio.revboaformanoandroid3.image.BitmapPool", 
    "members/br.com.normerio.revboaformanoandroid3.utils.BitmapUtils", 
    "members/br.com.normerio.revboaformanoandroid3.browseview.view.BrowseView", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.controller.BrowseViewController", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.ButtonOverlayView", 
    "members/br.com.normerio.revboaformanoandroid3.model.CardTemplate", 
    "members/br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization", 
    "members/br.com.normerio.revboaformanoandroid3.operation.pinning.ClearPinFlagsOperation", 
    "members/br.com.normerio.revboaformanoandroid3.model.Collection", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.CollectionActivity", 
    "members/br.com.normerio.revboaformanoandroid3.model.CollectionChunks", 
    "members/br.com.normerio.revboaformanoandroid3.operation.helpers.CollectionDependencyHelper", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.CollectionDownloadManager", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.view.CollectionDrawerLayout", 
    "members/br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement", 
    "members/br.com.normerio.revboaformanoandroid3.operation.collection.CollectionElementsDownloadOperationBucket", 
    "members/br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.CollectionFragment", 
    "members/br.com.normerio.revboaformanoandroid3.operation.collection.CollectionLoadElementsOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.collection.CollectionLoadMoreElementsOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.update.CollectionUpdateCheckOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.update.CollectionVisibilityCheckOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.purge.CollectionPurgeOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.refresh.CollectionRefreshOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.update.CollectionSharedResourceUpdateCheckOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.update.CollectionSharedResourceUpdateCheckOperationBucket", 
    "members/br.com.normerio.revboaformanoandroid3.operation.collection.CollectionShellInPlaceUpdateOperation", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewController", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewUtils", 
    "members/br.com.normerio.revboaformanoandroid3.model.ContentElement", 
    "members/br.com.normerio.revboaformanoandroid3.content.ContentFactory", 
    "members/br.com.normerio.revboaformanoandroid3.content.delegates.ContentLifecycleDelegateFactory", 
    "members/br.com.normerio.revboaformanoandroid3.extensibility.application.CQMApplication", 
    "members/br.com.normerio.revboaformanoandroid3.extensibility.context.CQMContext", 
    "members/br.com.normerio.revboaformanoandroid3.extensibility.entitlement.CQMEntitlement", 
    "members/br.com.normerio.revboaformanoandroid3.extensibility.user.CQMUser", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.CrossfadeOverlayView", 
    "members/br.com.normerio.revboaformanoandroid3.content.CrossfadeView", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.CustomVideoControls", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.CustomVideoView", 
    "members/br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils", 
    "members/br.com.normerio.revboaformanoandroid3.utils.DeviceUtils", 
    "members/br.com.normerio.revboaformanoandroid3.utils.DownloadAndParseArticlesJsonOperation", 
    "members/br.com.normerio.revboaformanoandroid3.glide.DpsContentElementFetcher", 
    "members/br.com.normerio.revboaformanoandroid3.webview.DpsCordovaWebViewFactory", 
    "members/br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadManager", 
    "members/br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadRunnable", 
    "members/br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadRunnableFactory", 
    "members/br.com.normerio.revboaformanoandroid3.push.DpsGcmListenerService", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.gesture.DpsGestureDetector", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.gesture.DpsGestureListener", 
    "members/br.com.normerio.revboaformanoandroid3.glide.DpsOkHttpFetcher", 
    "members/br.com.normerio.revboaformanoandroid3.webview.DpsPluginJSInterceptor", 
    "members/br.com.normerio.revboaformanoandroid3.glide.DpsSafeKeyGenerator", 
    "members/br.com.normerio.revboaformanoandroid3.webview.DpsSystemWebView", 
    "members/br.com.normerio.revboaformanoandroid3.webview.DpsSystemWebViewClient", 
    "members/br.com.normerio.revboaformanoandroid3.webview.DpsWebViewGestureListener", 
    "members/br.com.normerio.revboaformanoandroid3.webview.DpsWebViewJavascriptInterface", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.drawer.DrawerItemHolder", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.drawer.DrawerView", 
    "members/br.com.normerio.revboaformanoandroid3.model.DynamicBanner", 
    "members/br.com.normerio.revboaformanoandroid3.model.joins.DynamicBannerSharedResource", 
    "members/br.com.normerio.revboaformanoandroid3.model.DynamicContent", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.DynamicContentDownloadAndParseOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.DynamicContentDownloadAndParseOperationBucket", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.DynamicContentDownloadAndParseOperationList", 
    "members/br.com.normerio.revboaformanoandroid3.articlemodel.parser.DynamicContentManifestXmlReader", 
    "members/br.com.normerio.revboaformanoandroid3.operation.purge.DynamicContentPurgeOperation", 
    "members/br.com.normerio.revboaformanoandroid3.model.joins.DynamicContentSharedResource", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.DynamicContentUpdateAndDownloadOperationList", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.DynamicContentUpdateOperationList", 
    "members/br.com.normerio.revboaformanoandroid3.entitlement.Entitlement", 
    "members/br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper", 
    "members/br.com.normerio.revboaformanoandroid3.entitlement.EntitlementParser", 
    "members/br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService", 
    "members/br.com.normerio.revboaformanoandroid3.model.Entity", 
    "members/br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser", 
    "members/br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory", 
    "members/br.com.normerio.revboaformanoandroid3.operation.refresh.EntityRefreshOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.update.EntityUpdateCheckOperation", 
    "members/br.com.normerio.revboaformanoandroid3.utils.ExtensibilityUtils", 
    "members/br.com.normerio.revboaformanoandroid3.utils.ExternalIntentHandler", 
    "members/br.com.normerio.revboaformanoandroid3.utils.FileUtils", 
    "members/br.com.normerio.revboaformanoandroid3.model.FilteredCollection", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.controller.FixedLayoutArticleContentViewController", 
    "members/br.com.normerio.revboaformanoandroid3.utils.ExceptionUtils", 
    "members/br.com.normerio.revboaformanoandroid3.model.FilteredCollectionData", 
    "members/br.com.normerio.revboaformanoandroid3.articlemodel.parser.FolioXmlReader", 
    "members/br.com.normerio.revboaformanoandroid3.utils.FontUtils", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.FullscreenCustomVideoControls", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.FullscreenVideoActivity", 
    "members/br.com.normerio.revboaformanoandroid3.purchasing.GooglePurchasingService", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.controller.HtmlArticleContentViewController", 
    "members/br.com.normerio.revboaformanoandroid3.content.HtmlAssetView", 
    "members/br.com.normerio.revboaformanoandroid3.browseview.view.HtmlCardView", 
    "members/br.com.normerio.revboaformanoandroid3.browseview.view.HtmlCardWebView", 
    "members/br.com.normerio.revboaformanoandroid3.utils.HttpUtils", 
    "members/br.com.normerio.revboaformanoandroid3.browseview.view.ImageCardView", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.ImageOverlayView", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.ImagePanOverlayView", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.ImageSequenceOverlayView", 
    "members/br.com.normerio.revboaformanoandroid3.InAppBrowserActivity", 
    "members/br.com.normerio.revboaformanoandroid3.webview.InAppBrowserClient", 
    "members/br.com.normerio.revboaformanoandroid3.webview.InAppBrowserFragment", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.view.InvalidateLifecycleButton", 
    "members/br.com.normerio.revboaformanoandroid3.webview.JavascriptEventToViewerGesture", 
    "members/br.com.normerio.revboaformanoandroid3.webview.JupiterHtmlContract", 
    "members/br.com.normerio.revboaformanoandroid3.model.Layout", 
    "members/br.com.normerio.revboaformanoandroid3.model.joins.LayoutCardTemplate", 
    "members/br.com.normerio.revboaformanoandroid3.operation.refresh.LayoutRefreshOperation", 
    "members/br.com.normerio.revboaformanoandroid3.logging.LoggingService", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.ManifestJsonDownloadOperation", 
    "members/br.com.normerio.revboaformanoandroid3.articlemodel.parser.ManifestJsonReader", 
    "members/br.com.normerio.revboaformanoandroid3.articlemodel.parser.ManifestJsonParser", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.ManifestJsonParseOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.ManifestXmlDownloadOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.ManifestXmlParseOperation", 
    "members/br.com.normerio.revboaformanoandroid3.model.preflight.MasterAccount", 
    "members/br.com.normerio.revboaformanoandroid3.content.MediaPlaybackManager", 
    "members/br.com.normerio.revboaformanoandroid3.utils.MediaUtils", 
    "members/br.com.normerio.revboaformanoandroid3.content.MemoryManager", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.paywall.MeteringDwellManager", 
    "members/br.com.normerio.revboaformanoandroid3.persistence.ModelObjectCache", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.MultiStateOverlayView", 
    "members/br.com.normerio.revboaformanoandroid3.auth.NativeAuthenticationFragment", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.controller.NavigationController", 
    "members/br.com.normerio.revboaformanoandroid3.utils.concurrent.NetworkExecutor", 
    "members/br.com.normerio.revboaformanoandroid3.utils.NetworkUtils", 
    "members/br.com.normerio.revboaformanoandroid3.utils.NotificationHelper", 
    "members/br.com.normerio.revboaformanoandroid3.operation.OperationFactory", 
    "members/br.com.normerio.revboaformanoandroid3.operation.OperationManager", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.view.OperationProgressBar", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.view.OperationProgressWheel", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.binding.OverlayActionTasks$ParallelActionTask", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.binding.OverlayBindingActionService", 
    "members/br.com.normerio.revboaformanoandroid3.analytics.OverlayTracker", 
    "members/br.com.normerio.revboaformanoandroid3.model.PagedChunk", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.paywall.PaywallDialogFragment", 
    "members/br.com.normerio.revboaformanoandroid3.content.PdfAssetView", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.controller.PdfFitWidthArticleContentViewController", 
    "members/br.com.normerio.revboaformanoandroid3.pdf.PdfManager", 
    "members/br.com.normerio.revboaformanoandroid3.placeholder.peekaboo.PeekabooManager", 
    "members/br.com.normerio.revboaformanoandroid3.persistence.PersistenceManager", 
    "members/br.com.normerio.revboaformanoandroid3.operation.PersistenceUtils", 
    "members/br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionArticlesOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionBrowsePageOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionPagedChunksOperation", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinCollectionDialogFragment", 
    "members/br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionDynamicBannersOperationList", 
    "members/br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionOperationList", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinManager", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinNotificationService", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinUtils", 
    "members/br.com.normerio.revboaformanoandroid3.utils.PreferencesService", 
    "members/br.com.normerio.revboaformanoandroid3.operation.prefetch.PrefetchCardOperationList", 
    "members/br.com.normerio.revboaformanoandroid3.preflightview.PreflightLoginActivity", 
    "members/br.com.normerio.revboaformanoandroid3.preflightview.PreflightDrawerActivity", 
    "members/br.com.normerio.revboaformanoandroid3.preflightview.PreflightModel", 
    "members/br.com.normerio.revboaformanoandroid3.preflightview.PreflightProfileActivity", 
    "members/br.com.normerio.revboaformanoandroid3.preflightview.PreflightProjectsAdapter", 
    "members/br.com.normerio.revboaformanoandroid3.preflightview.PreflightProjectsFragment", 
    "members/br.com.normerio.revboaformanoandroid3.model.preflight.PreflightPublication", 
    "members/br.com.normerio.revboaformanoandroid3.proofing.ProofingService", 
    "members/br.com.normerio.revboaformanoandroid3.proofing.ProofingUtils", 
    "members/br.com.normerio.revboaformanoandroid3.model.Publication", 
    "members/br.com.normerio.revboaformanoandroid3.operation.update.PublicationUpdateCheckOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.PurchaseOperation", 
    "members/br.com.normerio.revboaformanoandroid3.purchasing.PurchasingService", 
    "members/br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager", 
    "members/br.com.normerio.revboaformanoandroid3.push.PushService", 
    "members/br.com.normerio.revboaformanoandroid3.operation.RefreshEntitlementsOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.RefreshOffersOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.RefreshProductIdsOperation", 
    "members/br.com.normerio.revboaformanoandroid3.push.RegistrationIntentService", 
    "members/br.com.normerio.revboaformanoandroid3.content.RendererFactory", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.ScrollableFrameOverlayView", 
    "members/br.com.normerio.revboaformanoandroid3.utils.factories.ScrollerFactory", 
    "members/br.com.normerio.revboaformanoandroid3.content.ScrollView2D", 
    "members/br.com.normerio.revboaformanoandroid3.placeholder.SdcardBrowserFragment", 
    "members/br.com.normerio.revboaformanoandroid3.analytics.SearchEvents", 
    "members/br.com.normerio.revboaformanoandroid3.operation.refresh.SearchRefreshOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.pinning.SetPinInProgressOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.pinning.SetPinnedOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.pinning.SetPinnedWithErrorOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.SetSharedResourcesOperation", 
    "members/br.com.normerio.revboaformanoandroid3.library.settings.SettingsActivity", 
    "members/br.com.normerio.revboaformanoandroid3.library.settings.SettingsFragment", 
    "members/br.com.normerio.revboaformanoandroid3.configuration.SettingsService", 
    "members/br.com.normerio.revboaformanoandroid3.utils.SharedPreferencesFactory", 
    "members/br.com.normerio.revboaformanoandroid3.model.SharedResource", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.SharedResourceJsonDownloadOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.SharedResourceJsonParseOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.SharedResourceDownloadOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.SharedResourceDownloadOperationList", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.SharedResourcesDownloadOperationBucket", 
    "members/br.com.normerio.revboaformanoandroid3.operation.download.SharedResourcesDownloadOperationList", 
    "members/br.com.normerio.revboaformanoandroid3.operation.purge.SharedResourcePurgeOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.update.SharedResourceUpdateCheckOperation", 
    "members/br.com.normerio.revboaformanoandroid3.utils.SharedResourceUtils", 
    "members/br.com.normerio.revboaformanoandroid3.signal.SignalFactory", 
    "members/br.com.normerio.revboaformanoandroid3.operation.SignInOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.SignOutOperation", 
    "members/br.com.normerio.revboaformanoandroid3.socialshare.SocialShareService", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.view.SplashScreenView", 
    "members/br.com.normerio.revboaformanoandroid3.utils.StorageLocation", 
    "members/br.com.normerio.revboaformanoandroid3.utils.StorageLocationFactory", 
    "members/br.com.normerio.revboaformanoandroid3.library.settings.StorageSelectorFragment", 
    "members/br.com.normerio.revboaformanoandroid3.utils.StorageUtils", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.SlideshowAnimator", 
    "members/br.com.normerio.revboaformanoandroid3.utils.factories.StreamFactory", 
    "members/br.com.normerio.revboaformanoandroid3.placeholder.TestDpsDownloadTaskFragment", 
    "members/br.com.normerio.revboaformanoandroid3.placeholder.TestService", 
    "members/br.com.normerio.revboaformanoandroid3.placeholder.TestSettingsFragment", 
    "members/br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils", 
    "members/br.com.normerio.revboaformanoandroid3.utils.TimeUtils", 
    "members/br.com.normerio.revboaformanoandroid3.operation.pinning.UnpinCollectionOperation", 
    "members/br.com.normerio.revboaformanoandroid3.operation.pinning.UnpinCollectionOperationList", 
    "members/br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference", 
    "members/br.com.normerio.revboaformanoandroid3.operation.purge.UpdateAccessedTimeOperation", 
    "members/br.com.normerio.revboaformanoandroid3.browseview.view.UpdatePill", 
    "members/br.com.normerio.revboaformanoandroid3.persistence.UpgradeHelper", 
    "members/br.com.normerio.revboaformanoandroid3.operation.VersionedEntityMimeTypes", 
    "members/br.com.normerio.revboaformanoandroid3.analytics.VideoOverlayTracker", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.VideoOverlayView", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.model.VideoOverlayViewModel", 
    "members/br.com.normerio.revboaformanoandroid3.collectionview.controller.ViewControllerFactory", 
    "members/br.com.normerio.revboaformanoandroid3.utils.factories.ViewFactory", 
    "members/br.com.normerio.revboaformanoandroid3.utils.ViewUtils", 
    "members/br.com.normerio.revboaformanoandroid3.auth.WebViewAuthenticationFragment", 
    "members/br.com.normerio.revboaformanoandroid3.content.overlays.web.WebOverlayView", 
    "members/br.com.normerio.revboaformanoandroid3.web.WebViewUtils", 
 };

 private static final Class<?>[] STATIC_INJECTIONS = {
    SignalingHashMap.class,
    SignalingArrayList.class,
    ARApp.class,
    Article.class,
    ArticleSharedResource.class,
    Banner.class,
    CardMatrix.class,
    CardTemplate.class,
    Collection.class,
    CollectionChunks.class,
    CollectionElement.class,
    CollectionViewUtils.class,
    ContentElement.class,
    DistilledCardTemplate.class,
    DpsActivity.class,
    DynamicBanner.class,
    DynamicBannerSharedResource.class,
    Entitlement.class,
    EntitlementService.class,
    FilteredCollectionData.class,
    Layout.class,
    LayoutCardTemplate.class,
    MasterAccount.class,
    MuPdfLibrary.class,
    PagedChunk.class,
    PdfUtils.class,
    PinNotificationService.class,
    PreflightPublication.class,
    PreflightModel.class,
    ProofingService.class,
    Publication.class,
    SharedResource.class,
    UnversionedReference.class,
    UriUtils.class,
 };

 private static final Class<?>[] INCLUDES = {
 };

 /**
  * Takes no arguments because all of the module's metadata is fixed in the static tables above.
  */
 public ApplicationModule$$ModuleAdapter() {
  // The arguments after the tables mean the following: overrides false, so these bindings may not
  // replace others with the same key; complete true, so validation requires every requested key to
  // resolve; library true, so unused provider methods are not reported as errors.
  super(br.com.normerio.revboaformanoandroid3.ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
 }

 /**
  * The graph calls this when it must build the module itself rather than receive an instance, for
  * example when another module lists this one in its includes.
  */
 @Override public br.com.normerio.revboaformanoandroid3.ApplicationModule newModule() {
  // A new instance on each call; module state is therefore per instance, and bindings only share
  // state if they got the same module object through getBindings.
  return new br.com.normerio.revboaformanoandroid3.ApplicationModule();
 }

 /**
  * Called while the graph is assembled, with the module instance that every contributed binding
  * keeps and calls into. The string keys must match exactly what dependents request; for example,
  * the ApplicationOpenHelper binding asks for "android.content.Context", and the Context entry
  * here satisfies that request.
  */
 @Override public void getBindings(BindingsGroup map, br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
  // Application, MainApplication and Context are registered under three separate keys, so each
  // request goes only to its own module method, and injecting one type never goes through another
  // type's binding.
  map.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
  map.contributeProvidesBinding("br.com.normerio.revboaformanoandroid3.MainApplication", new ProvideMainApplicationProvidesAdapter(module));
  map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
  // Registering the graph itself under a key lets any binding or injected class depend on
  // ObjectGraph and build or inject further objects on demand.
  map.contributeProvidesBinding("dagger.ObjectGraph", new ProvideGraphProvidesAdapter(module));
  map.contributeProvidesBinding("android.content.res.Resources", new ProvideResourcesProvidesAdapter(module));
  // The only entry here that depends on another entry in the same list; its Context input comes
  // from the provideContext binding registered above.
  map.contributeProvidesBinding("br.com.normerio.revboaformanoandroid3.persistence.ApplicationOpenHelper", new ProvidesApplicationOpenHelperProvidesAdapter(module));
  map.contributeProvidesBinding("br.com.normerio.revboaformanoandroid3.content.overlays.AnimatorSetFactory", new ProvideAnimatorSetFactoryProvidesAdapter(module));
  map.contributeProvidesBinding("android.net.ConnectivityManager", new ProvideConnectivityManagerProvidesAdapter(module));
  map.contributeProvidesBinding("br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics", new ProvideReferralMetricsProvidesAdapter(module));
  // The executor and the HTTP client below are marked singleton in their constructors, so all
  // injectees share one instance of each per graph.
  map.contributeProvidesBinding("java.util.concurrent.ScheduledExecutorService", new ProvideScheduledExecutorProvidesAdapter(module));
  map.contributeProvidesBinding("okhttp3.OkHttpClient", new ProvideHttpClientProvidesAdapter(module));
  // Depends on EntitlementService, which this module does not provide itself; linking fails if no
  // other source for that key exists in the graph.
  map.contributeProvidesBinding("br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
  map.contributeProvidesBinding("com.fasterxml.jackson.core.JsonFactory", new ProvideJsonFactoryProvidesAdapter(module));
  // Depends on SettingsService, which must also resolve from outside this module for the graph to
  // validate.
  map.contributeProvidesBinding("br.com.normerio.revboaformanoandroid3.purchasing.PurchasingService", new ProvidePurchasingServiceProvidesAdapter(module));
 }

 /**
  * A {@code Binding<PurchasingService>} which implements
  * Provider-method injection.
  */
 public static final class ProvidePurchasingServiceProvidesAdapter extends ProvidesBinding<br.com.normerio.revboaformanoandroid3.purchasing.PurchasingService> implements Provider<br.com.normerio.revboaformanoandroid3.purchasing.PurchasingService> {
  /**
   * The module instance passed in from getBindings; get forwards every call to its
   * providePurchasingService, so any state the module holds is shared with the other bindings made
   * from the same instance.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;
  /**
   * Stays null until attach runs, then holds the graph's binding for SettingsService, whose get
   * supplies the argument every time a PurchasingService is produced.
   */
  private Binding<br.com.normerio.revboaformanoandroid3.configuration.SettingsService> settingsService;

  public ProvidePurchasingServiceProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // The arguments are the provided key; singleton true, so the linked graph caches the first
   // result; and the module class and method names, which Dagger uses in error messages and graph
   // descriptions.
   super("br.com.normerio.revboaformanoandroid3.purchasing.PurchasingService", true, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "providePurchasingService");
   this.module = module;
   // Library bindings are exempt from the unused-binding check, so the graph still validates when
   // nothing requests a PurchasingService.
   setLibrary(true);
  }

  @Override
  public void attach(Linker linker) {
   // Looks up the dependency by key, names ApplicationModule as the requester for error reports,
   // and uses this class's loader to load any adapter the key needs. The linker can return null on
   // an early pass and call attach again after the dependency is linked, so this method only
   // assigns the field.
   settingsService = (Binding<br.com.normerio.revboaformanoandroid3.configuration.SettingsService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.configuration.SettingsService", br.com.normerio.revboaformanoandroid3.ApplicationModule.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
   // Adding SettingsService to the provision set lets validation and cycle detection see the edge.
   // The member-injection set stays untouched because this binding injects no fields.
   getBindings.add(settingsService);
  }

  @Override
  public br.com.normerio.revboaformanoandroid3.purchasing.PurchasingService get() {
   // Reads the SettingsService value at the moment of the call and passes it to the module;
   // because the binding is a singleton, this runs once per graph and later requests get the
   // cached service.
   return module.providePurchasingService(settingsService.get());
  }
 }

 /**
  * A {@code Binding<JsonFactory>} which implements
  * Provider-method injection.
  */
 public static final class ProvideJsonFactoryProvidesAdapter extends ProvidesBinding<JsonFactory> implements Provider<JsonFactory> {
  /**
   * No dependency fields follow, so the default attach and getDependencies of ProvidesBinding
   * request nothing, and linking this binding never waits on another key.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;

  public ProvideJsonFactoryProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // Singleton true, so one JsonFactory built by provideJsonFactory is shared by every class that
   // injects it.
   super("com.fasterxml.jackson.core.JsonFactory", true, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "provideJsonFactory");
   this.module = module;
   // Exempts the binding from unused-binding reports, so the graph validates even if no injectee
   // asks for a JsonFactory.
   setLibrary(true);
  }

  @Override
  public JsonFactory get() {
   // Goes directly to the module with no arguments; a failure thrown by provideJsonFactory reaches
   // the caller that first requested the factory.
   return module.provideJsonFactory();
  }
 }

 /**
  * A {@code Binding<AuthenticationProvider>} which implements
  * Provider-method injection.
  */
 public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider> implements Provider<br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider> {
  /**
   * Module whose provideAuthenticationProvider builds the result, shared with the other bindings
   * from the same getBindings call.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;
  /**
   * Filled in by attach; get uses it to obtain the EntitlementService that is passed to the module
   * method.
   */
  private Binding<br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService> entitlementService;

  public ProvideAuthenticationProviderProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // Singleton true: the linked graph caches the first AuthenticationProvider, so the
   // EntitlementService it received on that first call is the one it keeps.
   super("br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider", true, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "provideAuthenticationProvider");
   this.module = module;
   // Marks the binding as library so that, if it is never requested, graph validation does not
   // fail.
   setLibrary(true);
  }

  @Override
  public void attach(Linker linker) {
   // Requests the binding for the EntitlementService key on behalf of ApplicationModule; if the
   // key cannot be resolved, a complete graph reports an error naming this module.
   entitlementService = (Binding<br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService>) linker.requestBinding("br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService", br.com.normerio.revboaformanoandroid3.ApplicationModule.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
   // Declares EntitlementService as a provision dependency so that graph checks include it;
   // nothing is added to the member-injection set.
   getBindings.add(entitlementService);
  }

  @Override
  public br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider get() {
   // Fetches the current EntitlementService from its binding and passes it in; with the singleton
   // flag this happens only on the first request.
   return module.provideAuthenticationProvider(entitlementService.get());
  }
 }

 /**
  * A {@code Binding<OkHttpClient>} which implements
  * Provider-method injection.
  */
 public static final class ProvideHttpClientProvidesAdapter extends ProvidesBinding<OkHttpClient> implements Provider<OkHttpClient> {
  /**
   * Kept so that get can call provideHttpClient; no other graph bindings are needed to build the
   * client.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;

  public ProvideHttpClientProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // Singleton true, so every class that injects OkHttpClient gets the same client object, along
   // with the connection pool and dispatcher that OkHttp keeps inside each client.
   super("okhttp3.OkHttpClient", true, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "provideHttpClient");
   this.module = module;
   // Library flag: an OkHttpClient that nothing requests is not reported as an unused binding.
   setLibrary(true);
  }

  @Override
  public OkHttpClient get() {
   // Called once per graph, because the singleton wrapper caches its result for every later
   // request.
   return module.provideHttpClient();
  }
 }

 /**
  * A {@code Binding<ScheduledExecutorService>} which implements
  * Provider-method injection.
  */
 public static final class ProvideScheduledExecutorProvidesAdapter extends ProvidesBinding<ScheduledExecutorService> implements Provider<ScheduledExecutorService> {
  /**
   * Used only by get; no dependency bindings are needed, so attach is not overridden.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;


  public ProvideScheduledExecutorProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // Singleton true: all injectees share one ScheduledExecutorService, so tasks scheduled from
   // different classes run on the same executor's threads.
   super("java.util.concurrent.ScheduledExecutorService", true, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "provideScheduledExecutor");
   this.module = module;
   // Lets validation pass when no injectee requests the executor.
   setLibrary(true);
  }

  @Override
  public ScheduledExecutorService get() {
   // The module builds the executor the first time it is requested; after that the graph returns
   // the cached instance.
   return module.provideScheduledExecutor();
  }
 }

 /**
  * A {@code Binding<ReferralMetrics>} which implements
  * Provider-method injection.
  */
 public static final class ProvideReferralMetricsProvidesAdapter extends ProvidesBinding<br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics> implements Provider<br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics> {
  /**
   * Module instance whose provideReferralMetrics is called by get.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;

  public ProvideReferralMetricsProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // Singleton true, so a single ReferralMetrics object is shared across the graph for as long as
   // the graph exists.
   super("br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics", true, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "provideReferralMetrics");
   this.module = module;
   // Library flag exempts this binding from unused-binding checks.
   setLibrary(true);
  }

  @Override
  public br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics get() {
   // Has no arguments, so the result depends only on the module and not on any other binding.
   return module.provideReferralMetrics();
  }
 }

 /**
  * A {@code Binding<ConnectivityManager>} which implements
  * Provider-method injection.
  */
 public static final class ProvideConnectivityManagerProvidesAdapter extends ProvidesBinding<ConnectivityManager> implements Provider<ConnectivityManager> {
  /**
   * Keeps the module so that get can call provideConnectivityManager.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;

  public ProvideConnectivityManagerProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // Singleton true: the graph keeps the first ConnectivityManager returned, and every injectee
   // receives that same object.
   super("android.net.ConnectivityManager", true, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "provideConnectivityManager");
   this.module = module;
   // A binding marked as library is not reported if nothing injects ConnectivityManager.
   setLibrary(true);
  }

  @Override
  public ConnectivityManager get() {
   // Runs once per graph because of the singleton flag; later requests return the cached manager.
   return module.provideConnectivityManager();
  }
 }

 /**
  * A {@code Binding<AnimatorSetFactory>} which implements
  * Provider-method injection.
  */
 public static final class ProvideAnimatorSetFactoryProvidesAdapter extends ProvidesBinding<br.com.normerio.revboaformanoandroid3.content.overlays.AnimatorSetFactory> implements Provider<br.com.normerio.revboaformanoandroid3.content.overlays.AnimatorSetFactory> {
  /**
   * Module whose provideAnimatorSetFactory supplies the factory.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;

  public ProvideAnimatorSetFactoryProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // Singleton true, so overlay code that injects AnimatorSetFactory shares one factory instance.
   super("br.com.normerio.revboaformanoandroid3.content.overlays.AnimatorSetFactory", true, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "provideAnimatorSetFactory");
   this.module = module;
   // Library flag: the factory's binding passes validation even if it is never requested.
   setLibrary(true);
  }

  @Override
  public br.com.normerio.revboaformanoandroid3.content.overlays.AnimatorSetFactory get() {
   // Has no dependencies, so the result comes straight from the module method.
   return module.provideAnimatorSetFactory();
  }
 }

 /**
  * A {@code Binding<ApplicationOpenHelper>} which implements
  * Provider-method injection.
  */
 public static final class ProvidesApplicationOpenHelperProvidesAdapter extends ProvidesBinding<br.com.normerio.revboaformanoandroid3.persistence.ApplicationOpenHelper> implements Provider<br.com.normerio.revboaformanoandroid3.persistence.ApplicationOpenHelper> {
  /**
   * Module whose providesApplicationOpenHelper is called with the Context resolved in attach.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;
  /**
   * Binding for the "android.content.Context" key, which this same adapter provides through
   * provideContext; it stays null until attach runs.
   */
  private Binding<Context> appContext;

  public ProvidesApplicationOpenHelperProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // Singleton true. The first request builds one ApplicationOpenHelper with the Context current
   // at that time, and later requests reuse that helper without asking for Context again.
   super("br.com.normerio.revboaformanoandroid3.persistence.ApplicationOpenHelper", true, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "providesApplicationOpenHelper");
   this.module = module;
   // Library flag: the helper's binding is not reported as unused.
   setLibrary(true);
  }

  @Override
  public void attach(Linker linker) {
   // Requests the Context binding contributed earlier in getBindings; the key string must match
   // that entry exactly, or linking fails for a complete graph.
   appContext = (Binding<Context>) linker.requestBinding("android.content.Context", br.com.normerio.revboaformanoandroid3.ApplicationModule.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
   // Declares the edge to Context so that validation and cycle checks include it; nothing is
   // member-injected here.
   getBindings.add(appContext);
  }

  @Override
  public br.com.normerio.revboaformanoandroid3.persistence.ApplicationOpenHelper get() {
   // Traced: the first request calls appContext.get, which calls module.provideContext, and that
   // Context is passed to providesApplicationOpenHelper; the singleton wrapper then caches the
   // helper.
   return module.providesApplicationOpenHelper(appContext.get());
  }
 }

 /**
  * A {@code Binding<Resources>} which implements
  * Provider-method injection.
  */
 public static final class ProvideResourcesProvidesAdapter extends ProvidesBinding<Resources> implements Provider<Resources> {
  /**
   * Used by get to call provideResources on every request.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;

  public ProvideResourcesProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // Singleton false, so each injection or Provider.get calls provideResources again, and any
   // reuse of the returned object is decided inside the module method.
   super("android.content.res.Resources", false, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "provideResources");
   this.module = module;
   // Exempts the binding from unused-binding checks.
   setLibrary(true);
  }

  @Override
  public Resources get() {
   // Not cached by the graph; each call reaches the module.
   return module.provideResources();
  }
 }

 /**
  * A {@code Binding<ObjectGraph>} which implements
  * Provider-method injection.
  */
 public static final class ProvideGraphProvidesAdapter extends ProvidesBinding<dagger.ObjectGraph> implements Provider<dagger.ObjectGraph> {
  /**
   * Module whose provideGraph supplies the ObjectGraph instance.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;

  public ProvideGraphProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // Singleton false, so the graph does not cache this value, and each request calls provideGraph
   // again.
   super("dagger.ObjectGraph", false, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "provideGraph");
   this.module = module;
   // Library flag: no error is raised if nothing injects ObjectGraph.
   setLibrary(true);
  }

  @Override
  public dagger.ObjectGraph get() {
   // Returns whatever provideGraph returns; the graph itself stores nothing here.
   return module.provideGraph();
  }
 }

 /**
  * A {@code Binding<Context>} which implements
  * Provider-method injection.
  */
 public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
  /**
   * Module whose provideContext backs both direct Context injection and the ApplicationOpenHelper
   * binding's dependency.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;

  public ProvideContextProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // Singleton false: every Context request calls provideContext, although the singleton
   // ApplicationOpenHelper asks for it only once.
   super("android.content.Context", false, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "provideContext");
   this.module = module;
   // Library flag keeps validation quiet if no class injects Context directly.
   setLibrary(true);
  }

  @Override
  public Context get() {
   // Called on every Context request, because this binding has no cache.
   return module.provideContext();
  }
 }

 /**
  * A {@code Binding<MainApplication>} which implements
  * Provider-method injection.
  */
 public static final class ProvideMainApplicationProvidesAdapter extends ProvidesBinding<MainApplication> implements Provider<MainApplication> {
  /**
   * Module whose provideMainApplication is called for each request of this key.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;

  public ProvideMainApplicationProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // Singleton false, so requests for MainApplication are not cached by the graph and go to the
   // module each time.
   super("br.com.normerio.revboaformanoandroid3.MainApplication", false, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "provideMainApplication");
   this.module = module;
   // Excluded from unused-binding reports.
   setLibrary(true);
  }

  @Override
  public MainApplication get() {
   // The result comes only from the module, with no graph lookup involved.
   return module.provideMainApplication();
  }
 }

 /**
  * A {@code Binding<Application>} which implements
  * Provider-method injection.
  */
 public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<Application> implements Provider<Application> {
  /**
   * Module whose provideApplication backs the Application key.
   */
  private final br.com.normerio.revboaformanoandroid3.ApplicationModule module;

  public ProvideApplicationProvidesAdapter(br.com.normerio.revboaformanoandroid3.ApplicationModule module) {
   // Singleton false: each request for Application calls provideApplication, separately from the
   // MainApplication and Context keys.
   super("android.app.Application", false, "br.com.normerio.revboaformanoandroid3.ApplicationModule", "provideApplication");
   this.module = module;
   // Library flag: the binding is allowed to go unused.
   setLibrary(true);
  }

  @Override
  public Application get() {
   // Every call is forwarded to the module, since the graph keeps no cached Application for this
   // key.
   return module.provideApplication();
  }
 }
}
