/*
 * Checks app start from the package's launcher intent: the top collection title, the pager, the
 * drawer rows and the Settings row. It also covers the settings screen's acknowledgements entry,
 * shared DAO statics and opening an element through a LoadAt intent. The static helpers are
 * shared: open() blocks until a collection context exists, and drawerRows(), also used by
 * StartOfflineTest, flattens the drawer's text rows into one string.
 */
package br.com.normerio.revboaformanoandroid3.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.AppTestCase;
import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionViewController;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.LoadAt;
import br.com.normerio.revboaformanoandroid3.library.settings.AcknowledgementActivity;
import br.com.normerio.revboaformanoandroid3.library.settings.SettingsActivity;
import br.com.normerio.revboaformanoandroid3.model.Layout;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.persistence.ApplicationOpenHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The app starts: launcher, drawer, settings, acknowledgements. */
public class StartTest extends AppTestCase {

    /**
     * Returns null rather than throwing while the controller does not exist yet, so pollers can
     * call it from the moment the activity is created.
     */
    static CollectionContext context(CollectionActivity activity) {
        final CollectionViewController controller = controller(activity);
        return controller != null ? controller.getCollectionContext() : null;
    }

    /**
     * Builds, creates, starts and resumes the activity with the given intent, then waits until its
     * controller has a collection context.
     */
    static CollectionActivity open(Intent intent) throws Exception {
        final CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return context(activity) != null;
            }
        });
        return activity;
    }

    /**
     * The drawer list is measured and laid out by hand (400 by 2000) so that it creates child
     * views with no real window. Only TextView children count, each followed by ";" in child
     * order, so a drawer with just the fixed rows gives "Sign In;Settings;". Other children are
     * skipped.
     */
    static String drawerRows(CollectionActivity activity) {
        final RecyclerView list = activity.getDrawerView().findViewById(R.id.drawer_list);
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        String rows = "";
        for (int i = 0; i < list.getChildCount(); ++i) {
            if (list.getChildAt(i) instanceof TextView) {
                rows += ((TextView) list.getChildAt(i)).getText() + ";";
            }
        }
        return rows;
    }

    /** The launcher shows the top-level collection fetched from the stand-in, and the drawer. */
    @Test
    public void start() throws Exception {
        // The manifest's launcher entry must resolve to CollectionActivity.
        final Intent launch = MainApplication.getAppContext().getPackageManager().getLaunchIntentForPackage("br.com.normerio.revboaformanoandroid3");
        assertEquals(CollectionActivity.class.getName(), launch.getComponent().getClassName());
        final CollectionActivity activity = open(launch);
        assertFalse(MainApplication.getPublication().getCurrent().isShell());
        assertEquals("Boa Forma", context(activity).getCollection().getTitle());
        assertTrue(((ViewGroup) activity.findViewById(R.id.collection_pager)).getChildCount() > 0);
        // The collection's drawer rows arrive after the first layout, so the test waits for
        // "Bem-vinda" before asserting the full order.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return drawerRows(activity).contains("Bem-vinda");
            }
        });
        assertEquals("Fitness;Nutrição;Bem-vinda;Sign In;Settings;", drawerRows(activity));

        ((RecyclerView) activity.getDrawerView().findViewById(R.id.drawer_list)).getChildAt(5).performClick();
        // Child index 5 counts every drawer child, including the non-text ones that drawerRows
        // skips. Settings is the fifth text row yet sits at index 5, and clicking it must start
        // SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Settings shows the Acknowledgements entry, which opens the acknowledgement text. */
    @Test
    public void settings() throws Exception {
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the pending fragment transactions so the preference list exists before it is looked
        // up.
        settings.getFragmentManager().executePendingTransactions();
        final ListView list = settings.findViewById(android.R.id.list);
        final android.view.View row = list.getChildAt(1);
        assertEquals(settings.getString(R.string.acknowledgements), ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        // Clicks row 1 with its own adapter id, and then only inspects the intent this fires.
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        final Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AcknowledgementActivity.class.getName(), next.getComponent().getClassName());
        // Opens the acknowledgements screen with exactly the intent that settings fired.
        final String text = ((TextView) Robolectric.buildActivity(AcknowledgementActivity.class, next).setup().get()
                .findViewById(R.id.text_view)).getText().toString();
        assertTrue(text, text.startsWith("Acknowledgements") && text.contains("Dagger 1.2.5") && text.contains("Apache License"));
    }

    /** DAOs use this app's injected statics; the "load_at" extra opens the named element. */
    @Test
    public void staticsAndLoadAt() throws Exception {
        final CollectionActivity top = open(new Intent(MainApplication.getAppContext(), CollectionActivity.class));
        final ApplicationOpenHelper helper = MainApplication.getApplication().getApplicationGraph().get(ApplicationOpenHelper.class);
        // The DAO's static connection source must be the one held by the graph's open helper, not
        // a separate database.
        assertSame(helper.getConnectionSource(), Layout.getDao().getConnectionSource());
        // The first viewable element of the drawer collection's first chunk, which the last
        // assertion requires to be titled "Fitness".
        final CollectionElement fitness = context(top).getDrawerCollection().getChunks().getChunks().get(0).getViewableElements().get(0);
        // The intent made by createIntent must come back from getLoadAt with the same id, and the
        // opened context must focus that element.
        final CollectionActivity opened = open(CollectionActivity.createIntent(top, new LoadAt(LoadAt.Type.LOAD_VIA_COLLECTION_ELEMENT, fitness.getId())));
        assertEquals(fitness.getId(), opened.getLoadAt().getId());
        assertEquals(fitness.getId(), context(opened).getCollectionElement().getId());
        assertEquals("Fitness", context(opened).getCollection().getTitle());
    }
}
