/*
 * Runs each test against the application under Robolectric with a local HTTP test server, and
 * clears the app's static database state after every test. The server starts once for all test
 * classes in the JVM, and its base URL goes into SettingsService before a class runs. After each
 * test, releaseApplication waits for the publication load and for idle background threads, then
 * closes the database helper. It also clears the DAO caches through reflection. waitFor runs the
 * main looper while it polls a condition, and the tests use it to wait for asynchronous work.
 */
package br.com.normerio.revboaformanoandroid3;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import br.com.normerio.revboaformanoandroid3.collectionview.CollectionFragment;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewController;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.entitlement.Entitlement;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.Banner;
import br.com.normerio.revboaformanoandroid3.model.CardTemplate;
import br.com.normerio.revboaformanoandroid3.model.DynamicBanner;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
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
import br.com.normerio.revboaformanoandroid3.persistence.ApplicationOpenHelper;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.dao.DaoManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StandInServer;

/**
 * Base of the tests that run the application in Robolectric with the server stand-in up.
 * Robolectric makes a new MainApplication for every test in one JVM, while the app keeps one
 * database helper and its DAOs in statics for the life of its process; after each test they are
 * released here, so the next test's application opens its own database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Entity classes whose private static _dao field is cleared after each test; a class without
     * that field is skipped.
     */
    private static final Class<?>[] TABLES = {
            Layout.class, Publication.class, FilteredCollection.class, FilteredCollectionData.class, Article.class,
            DynamicBanner.class, Banner.class, SharedResource.class, CardTemplate.class, PagedChunk.class,
            CollectionElement.class, UnversionedReference.class, LayoutCardTemplate.class, ArticleSharedResource.class,
            DynamicBannerSharedResource.class, MasterAccount.class, PreflightPublication.class, Entitlement.class};

    /**
     * Static, so one server serves every subclass; starting on port 0 lets the system choose a
     * free port.
     */
    protected static StandInServer _server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (_server == null) {
            _server = StandInServer.start(0);
        }
        // The pending-published flag is reset for every class, so a class that set it leaves no
        // trace for the next one.
        _server.setPendingPublished(false);
        SettingsService.setServerBaseUrl(_server.getBaseUrl());
    }

    /**
     * The controller of the activity's collection fragment; null until the fragment has a view.
     */
    protected static CollectionViewController controller(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("collection_fragment");
        // The cast assumes the fragment tagged collection_fragment is a CollectionFragment; no
        // fragment gives null.
        return fragment != null ? ((CollectionFragment) fragment).getCollectionViewController() : null;
    }

    /**
     * Runs the main looper until the condition holds, at most ten seconds.
     */
    protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Deadline of 10000 ms. The condition is checked before each looper pass, so one that
        // already holds returns without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling the main looper runs posted callbacks, and the short sleep gives background
            // threads time to post more.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @After
    public void releaseApplication() throws Exception {
        final MainApplication application = MainApplication.getApplication();
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the publication load first keeps the database from closing under a
                // load that is still running.
                return application.isPublicationLoaded();
            }
        });
        // Background work of this test's application (saves, downloads) ends before its database goes.
        Field pool = BackgroundExecutor.class.getDeclaredField("_executor");
        pool.setAccessible(true);
        final ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(application.getApplicationGraph().get(BackgroundExecutor.class));
        try {
            waitFor(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return executor.getActiveCount() == 0;
                }
            });
        } catch (AssertionError stillBusy) {
            // work held up for good (a paused operation) is left behind
        }
        // The helper is closed before its instance count is set back to zero, so the next test's
        // application starts counting from scratch.
        application.getApplicationGraph().get(ApplicationOpenHelper.class).close();
        Field instanceCount = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
        instanceCount.setAccessible(true);
        ((AtomicInteger) instanceCount.get(null)).set(0);
        for (Class<?> table : TABLES) {
            try {
                Field dao = table.getDeclaredField("_dao");
                dao.setAccessible(true);
                // Clearing the cached DAO makes the next test's application create one on its own
                // database.
                dao.set(null, null);
            } catch (NoSuchFieldException e) {
                // a table that asks for its DAO each time
            }
        }
        // ORMLite also caches DAOs by connection source, and those caches would still point at the
        // closed database.
        DaoManager.clearCache();
    }
}
