/*
 * Checks which analytics calls the app makes: the Recorder keeps every call as a string in order,
 * and each test compares the calls made since a known index. The tests cover the lifecycle calls
 * and the opt-in dialog's two buttons, each tracked event and its parameters, the skipping of
 * repeated or empty events, the install-referrer broadcast and the privacy status taken from a
 * stored preference. Helpers read objects from the application graph, idle the main looper before
 * reading calls, and reach private fields by reflection.
 */
package br.com.normerio.revboaformanoandroid3.analytics;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import br.com.normerio.revboaformanoandroid3.*;
import br.com.normerio.revboaformanoandroid3.articlemodel.WebviewOverlay;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.OverlayType;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionActivity;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.model.*;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.utils.PreferencesService;
import com.adobe.mobile.Recorder;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

public class AnalyticsTest extends AppTestCase {

    /**
     * String.replace turns every "IN" into "OUT"; here it occurs once, so OUT ends in OPT_OUT. KEY
     * is the stored preference for the user's tracking choice.
     */
    static final String IN = "setPrivacyStatus MOBILE_PRIVACY_STATUS_OPT_IN", OUT = IN.replace("IN", "OUT"),
            KEY = PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, RESUME = "collectLifecycleData CollectionActivity";

    static <T> T get(Class<T> type) {
        return MainApplication.getApplication().getApplicationGraph().get(type);
    }

    static int size() {
        return Recorder.getCalls().size();
    }

    /**
     * The caller's argument is computed before the looper runs, so since(size()) holds only the
     * calls that the looper idling itself makes. The list is a view of the recorded calls from
     * index n on.
     */
    static List<String> since(int n) {
        ShadowLooper.idleMainLooper();
        return Recorder.getCalls().subList(n, size());
    }

    /**
     * Passes once the string form of the calls since n contains every part; order and the number
     * of matches are not checked.
     */
    static void await(final int n, final String... parts) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String part : parts) {
                    if (!since(n).toString().contains(part)) return false;
                }
                return true;
            }
        });
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * is not found.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Acts on the most recently shown dialog, which the tests take to be the opt-in question.
     */
    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void lifecycleAndOptOut() {
        int n = size();
        ActivityController<CollectionActivity> activityController = Robolectric.buildActivity(CollectionActivity.class).setup();
        // The first three calls after setup must be opt-in, setContext and the lifecycle call for
        // CollectionActivity, in that order.
        assertEquals(asList(IN, "setContext", RESUME), since(n).subList(0, 3));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(since(n).contains(OUT));
        assertFalse(get(PreferencesService.class).getBoolean(KEY));
        activityController.pause().resume();
        // Pause and resume must give exactly a lifecycle pause and a new lifecycle start, and the
        // choice already made must keep the dialog from coming back.
        assertEquals(asList("pauseCollectingLifecycleData", RESUME), since(size()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void optInAndEvents() throws Exception {
        int n = size();
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // The collection open and the treino name must be recorded before the dialog is answered.
        await(n, "type=HOME, dps.event=CollectionOpen", "name=treino");
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(since(size()).contains(IN));
        assertTrue(get(PreferencesService.class).getBoolean(KEY));
        // fit is the first viewable element of the drawer collection's leading chunk, and art is
        // the first element inside fit's own collection.
        Collection top = controller(activity).getCollectionContext().getDrawerCollection();
        CollectionElement fit = top.getLeadingChunk().getViewableElement(0);
        CollectionElement art = ((Collection) fit.getContentElement()).getLeadingChunk().getViewableElement(0);
        get(CollectionEvents.class).trackScroll(fit);
        get(CollectionEvents.class).trackClick(top.getLeadingChunk().getViewableElement(1), fit);
        get(BannerEvents.class).trackClick(art, fit);
        get(ArticleEvents.class).trackView(art);
        WebviewOverlay overlay = new WebviewOverlay();
        overlay.type = OverlayType.WEBVIEW;
        new OverlayTracker(overlay, (Article) art.getContentElement(), art).trackStart(true);
        EditText text = activity.findViewById(R.id.hud_search_field);
        text.setText("treino");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // One part per event above: scroll, nested click at position 2, banner click at position
        // 1, article view, overlay start, collection open and a search with one result.
        await(n, "Scroll {dps.collection.name=fitness", "nested.name=nutrition, dps.nested.position=2",
                "banner.name=treino, dps.banner.position=1", "Article:treino {",
                "rich.type=WEBVIEW", "Execution {dps.collection.name=top",
                "resultCount=1, dps.search.term=treino");
        SearchEvents search = get(SearchEvents.class);
        // The search tracker keeps the last reported element; reporting that same element again
        // sends nothing (0 calls) until the cache is reset (then 1).
        CollectionElement hit = (CollectionElement) field(search, "_cachedContentElement");
        n = size();
        search.trackSearchViewResults(hit, 1);
        assertEquals(0, since(n).size());
        search.resetCachedContentElement();
        search.trackSearchViewResults(hit, 1);
        assertEquals(1, since(n).size());
        get(ArticleEvents.class).trackScroll(null); // no element: nothing is sent
        get(CollectionEvents.class).trackOpen(null, controller(activity).getCollectionContext());
        // A scroll with no element and an open with a null element add nothing, so the count stays
        // at 1.
        assertEquals(1, since(n).size());
        text.setText("zzz");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match must still be sent, with a result count of 0.
        await(n, "resultCount=0, dps.search.term=zzz");
    }

    @Test
    public void installReferrer() {
        MainApplication.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "a=b"));
        // Of the calls made when the looper idles after the broadcast, the first two are skipped,
        // and the referrer call must be the only one left.
        assertEquals(asList("processReferrer a=b"), since(size() + 2));
    }

    @Test
    public void privacyFallback() throws Exception {
        int n = size();
        AnalyticsTracker tracker = get(AnalyticsTracker.class);
        // Getting the tracker records opt-in and setContext.
        assertEquals(asList(IN, "setContext"), since(n));
        ((JSONObject) field(get(SettingsService.class), "_settings")).put("Preview", true);
        // With the Preview setting on, no opt-in dialog is needed.
        assertFalse(tracker.isOptInDialogRequired());
        tracker.setPrivacyStatus(null);
        get(PreferencesService.class).setBoolean(KEY, true);
        tracker.setPrivacyStatus(null);
        // A null status comes from the stored preference: before the key is set it gives OUT, and
        // after it is set to true it gives IN. The two calls from getting the tracker are skipped.
        assertEquals(asList(OUT, IN), since(n + 2));
    }
}
