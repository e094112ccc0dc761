/*
 * Supplies the app-wide objects of the Dagger graph that MainApplication builds at start. The
 * unscoped providers run on every request, but each one reads the MainApplication statics, so
 * every caller gets the same application, context and graph. The @Singleton providers are built
 * once, on first request, and the graph keeps them. The open helper and the purchasing service are
 * built by hand and then field-injected through provideGraph(), so both need the graph to be
 * stored in MainApplication already. With complete = true, every dependency must be met inside
 * this graph; library = true allows providers that no class in the graph uses.
 */
package br.com.normerio.revboaformanoandroid3;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import br.com.normerio.revboaformanoandroid3.analytics.metrics.ReferralMetrics;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewUtils;
import br.com.normerio.revboaformanoandroid3.collectionview.pinning.PinNotificationService;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.content.overlays.AnimatorSetFactory;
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
import br.com.normerio.revboaformanoandroid3.persistence.ApplicationOpenHelper;
import br.com.normerio.revboaformanoandroid3.preflightview.PreflightModel;
import br.com.normerio.revboaformanoandroid3.proofing.ProofingService;
import br.com.normerio.revboaformanoandroid3.purchasing.PurchasingService;
import br.com.normerio.revboaformanoandroid3.signal.collection.SignalingArrayList;
import br.com.normerio.revboaformanoandroid3.signal.collection.SignalingHashMap;
import br.com.normerio.revboaformanoandroid3.utils.DpsActivity;
import br.com.normerio.revboaformanoandroid3.utils.PdfUtils;
import br.com.normerio.revboaformanoandroid3.utils.UriUtils;

import com.adobe.reader.ARApp;
import com.fasterxml.jackson.core.JsonFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Singleton;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;
import okhttp3.OkHttpClient;

/**
 * The application's Dagger module, loaded through the shipped ApplicationModule$$ModuleAdapter; the
 * annotation repeats the adapter's flags and static injections.
 */
@Module(
        staticInjections = {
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
                UriUtils.class
        },
        includes = {},
        overrides = false,
        complete = true,
        library = true
)
public class ApplicationModule {

    // Applied to the connect, read and write phases separately, so each phase of a request gets 30
    // seconds.
    private static final int HTTP_TIMEOUT_SECONDS = 30;

    public ApplicationModule() {
    }

    @Provides
    Application provideApplication() {
        // MainApplication.onCreate sets the static instance before it creates the graph, so this
        // is valid for anything the graph builds.
        return MainApplication.getApplication();
    }

    @Provides
    MainApplication provideMainApplication() {
        // Same instance as provideApplication, typed as the concrete class for callers that need
        // its own methods.
        return MainApplication.getApplication();
    }

    @Provides
    Context provideContext() {
        // Always the application context, never an activity, so a singleton that holds it cannot
        // keep a screen alive.
        return MainApplication.getAppContext();
    }

    /**
     * The graph that holds this module: the application's own graph.
     */
    @Provides
    ObjectGraph provideGraph() {
        // onCreate assigns the graph before it calls injectStatics or get, so providers called
        // from there see the live graph and not null.
        return MainApplication.getApplication().getApplicationGraph();
    }

    @Provides
    Resources provideResources() {
        // Taken from the application context, so these resources follow the app's configuration
        // and not any one activity's.
        return MainApplication.getAppContext().getResources();
    }

    /**
     * The helper's own adapter never builds it, so its injected fields (the UpgradeHelper) are filled here.
     */
    @Provides
    @Singleton
    ApplicationOpenHelper providesApplicationOpenHelper(Context appContext) {
        ApplicationOpenHelper helper = new ApplicationOpenHelper(appContext);
        // Injection happens before the helper is handed out, because onCreate calls
        // getWritableDatabase on it straight away.
        provideGraph().inject(helper);
        return helper;
    }

    @Provides
    @Singleton
    AnimatorSetFactory provideAnimatorSetFactory() {
        return new AnimatorSetFactory();
    }

    @Provides
    @Singleton
    ConnectivityManager provideConnectivityManager() {
        // Looked up through the application context, so the singleton manager is tied to no
        // activity.
        return (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Provides
    @Singleton
    ReferralMetrics provideReferralMetrics() {
        return new ReferralMetrics();
    }

    @Provides
    @Singleton
    ScheduledExecutorService provideScheduledExecutor() {
        // Two core threads serve all scheduled work in the app, and tasks beyond that wait in the
        // executor's queue; the counter belongs to this one factory, so thread names are unique
        // across the singleton pool.
        return Executors.newScheduledThreadPool(2, new ThreadFactory() {
            private final AtomicInteger _count = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable runnable) {
                // incrementAndGet runs before the name is built, so the first thread is
                // "Scheduled-1", the next "Scheduled-2", and so on.
                Thread thread = new Thread(runnable, "Scheduled-" + _count.incrementAndGet());
                // Scheduled work never keeps the process alive on its own.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @Provides
    @Singleton
    OkHttpClient provideHttpClient() {
        // A single client is shared, so all requests share its connection pool and these limits.
        return new OkHttpClient.Builder()
                .connectTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Sign-in goes through the entitlement service.
     */
    @Provides
    @Singleton
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        // The same EntitlementService instance is bound to both types, so code that injects either
        // one shares the same object and its state.
        return entitlementService;
    }

    @Provides
    @Singleton
    JsonFactory provideJsonFactory() {
        return new JsonFactory();
    }

    @Provides
    @Singleton
    PurchasingService providePurchasingService(SettingsService settingsService) {
        PurchasingService purchasingService = new PurchasingService(settingsService);
        // Only settingsService goes through the constructor; the graph fills the remaining
        // injected fields before the service is handed out.
        provideGraph().inject(purchasingService);
        return purchasingService;
    }
}
