/*
 * Runs the app under Robolectric and prints its first screen. Class setup starts a StandInServer
 * and points SettingsService at it before the application exists, and class teardown clears that
 * URL and stops the server. start() resolves the manifest's launcher intent, builds that activity
 * and pumps the main looper until isShown reports content or the timeout passes. It then prints
 * the action bar, the view tree, the drawer and any dialog still showing.
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionActivity;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionFragment;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewController;
import br.com.normerio.revboaformanoandroid3.collectionview.drawer.DrawerView;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import stubs.server.StandInServer;

/**
 * THE START COMMAND (not a test of the app): `mvn -B test -Dtest=Start` runs the app in Robolectric,
 * its host. It starts the server stand-in on a free loopback port, launches the manifest's
 * launcher activity as a person's tap on the app icon would, waits until the launcher has loaded
 * what it shows, and prints what the screen shows: each view's class, id and text, and any dialog.
 * The class name does not match Surefire's test patterns, so `mvn -B test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Upper bound on waitUntilShown's polling; once it passes, the screen is printed in whatever
     * state it has reached.
     */
    private static final long LOAD_TIMEOUT_MILLIS = 60000;

    private static StandInServer _server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the server take any free port; the port it got is read back through
        // getBaseUrl.
        _server = StandInServer.start(0);
        // Set before the application is created, so its service URLs point at the stand-in.
        SettingsService.setServerBaseUrl(_server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before stopping, so nothing later in the same JVM keeps the server's URL.
        SettingsService.setServerBaseUrl(null);
        _server.stop();
    }

    @Test
    public void start() throws Exception {
        final MainApplication application = MainApplication.getApplication();
        final Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("The manifest names no launcher activity");
        }
        System.out.println("Server stand-in: " + _server.getBaseUrl());
        System.out.println("Launching " + launch.getComponent().getClassName());

        // Loads the launcher class by name and checks that it is an Activity, as buildActivity
        // requires; passing the launch intent gives the activity the intent a launch from the icon
        // would carry.
        final Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        waitUntilShown(activity);

        System.out.println();
        System.out.println("=== Screen of " + activity.getClass().getSimpleName() + " ===");
        printActionBar(activity);
        print(activity.getWindow().getDecorView(), activity.getResources(), "");
        // Only CollectionActivity has a drawer. printChildren starts below the drawer view, so the
        // drawer's own visibility does not hide its contents from print.
        if (activity instanceof CollectionActivity) {
            final DrawerView drawer = ((CollectionActivity) activity).getDrawerView();
            System.out.println();
            System.out.println("=== Navigation drawer (closed until the home button or a swipe opens it) ===");
            printChildren(drawer, activity.getResources(), "");
        }
        // getLatestDialog returns the most recent dialog shown, which may since have been
        // dismissed, hence the isShowing check.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println();
            System.out.println("=== Dialog on top ===");
            print(dialog.getWindow().getDecorView(), activity.getResources(), "");
        }
        System.out.println("=== End of screen ===");
    }

    /**
     * Runs the main looper until the collection activity shows its collection (or gave up, with a
     * message on its splash screen).
     */
    private static void waitUntilShown(Activity activity) throws InterruptedException {
        // Each round runs the main looper's pending work with idle(), then checks; the sleep
        // between rounds gives background threads time to post their results.
        final long end = System.currentTimeMillis() + LOAD_TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (isShown(activity)) {
                break;
            }
            Thread.sleep(50);
        }
        // Let the views lay out and the last posted work run.
        for (int i = 0; i < 20; ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static boolean isShown(Activity activity) {
        // Launchers other than CollectionActivity count as shown at once.
        if (!(activity instanceof CollectionActivity)) {
            return true;
        }
        final CollectionActivity collectionActivity = (CollectionActivity) activity;
        // Shown means the publication is loaded, the fragment is attached under
        // "collection_fragment" and its controller has a collection context; if any of these is
        // missing, polling goes on.
        final CollectionFragment fragment = (CollectionFragment) collectionActivity.getSupportFragmentManager().findFragmentByTag("collection_fragment");
        if (!MainApplication.getApplication().isPublicationLoaded() || fragment == null) {
            return false;
        }
        final CollectionViewController controller = fragment.getCollectionViewController();
        return controller != null && controller.getCollectionContext() != null;
    }

    private static void printActionBar(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null && actionBar.isShowing()) {
                System.out.println("Action bar shown" + (actionBar.getTitle() != null ? ": \"" + actionBar.getTitle() + "\"" : ""));
            }
        }
    }

    private static void printChildren(ViewGroup group, Resources resources, String indent) {
        for (int i = 0; i < group.getChildCount(); ++i) {
            print(group.getChildAt(i), resources, indent);
        }
    }

    /**
     * One line per visible view: class, id and text; children indented below.
     */
    private static void print(View view, Resources resources, String indent) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        final StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids that have no resource entry, such as generated
            // ones, and then the numeric id is printed instead.
            try {
                line.append(" #").append(resources.getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Newlines are escaped so each view stays on a single output line.
                line.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            // Each level of depth adds two spaces of indentation.
            printChildren((ViewGroup) view, resources, indent + "  ");
        }
    }
}
