/*
 * Drives article pages through real activities under Robolectric. Cards are opened by title, and
 * input is sent as synthetic taps and pinches in page coordinates. A paywall, PDF zoom and links,
 * an image page, HTML link schemes, the in-app browser, resource interception, files reused for a
 * new article version and a permanent download failure are all checked. find() searches the view
 * tree by class or text, await() polls until a view appears or an activity has been started, and
 * open() goes from a card to its article activity.
 */
package br.com.normerio.revboaformanoandroid3.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import br.com.normerio.revboaformanoandroid3.*;
import br.com.normerio.revboaformanoandroid3.collectionview.*;
import br.com.normerio.revboaformanoandroid3.collectionview.paywall.PaywallView;
import br.com.normerio.revboaformanoandroid3.downloadmanager.*;
import br.com.normerio.revboaformanoandroid3.entitlement.*;
import br.com.normerio.revboaformanoandroid3.model.*;
import br.com.normerio.revboaformanoandroid3.model.factory.*;
import br.com.normerio.revboaformanoandroid3.model.vo.*;
import br.com.normerio.revboaformanoandroid3.operation.*;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.*;
import br.com.normerio.revboaformanoandroid3.webview.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.*;

public class ArticleTest extends AppTestCase {

    @Test // paywall without the status; PDF page: a tap beside the links, double tap and pinch zoom, links; image pages
    public void pdfAndImageArticles() throws Exception {
        // Before sign-in, this article opens as a paywall with no status line. Signing in then
        // gives access to the PDF article.
        assertFalse(open("Receitas leves", PaywallView.class).findViewById(R.id.article_status).isShown());
        get(EntitlementService.class).authenticate("ana@example.com", "boaforma1", null);
        Activity activity = open("Treino de 20 minutos", PdfAssetView.class);
        View page = find(activity, PdfAssetView.class);
        // The page width at fit zoom, the base for the zoom assertions.
        int fit = page.getWidth();
        // A single tap beside the links must not zoom. The double tap at the same point zooms to
        // 2.5 times fit, and a second double tap goes back to fit.
        tap(page, 80, 100, 1);
        tap(page, 80, 100, 2);
        assertEquals(fit * 2.5f, page.getWidth(), 2);
        tap(page, 80, 100, 2);
        assertEquals(fit, page.getWidth());
        int[] at = new int[2];
        page.getLocationInWindow(at);
        float x = at[0] + page.getWidth() / 2f, y = at[1] + page.getHeight() / 2f;
        touch(page, 0, MotionEvent.ACTION_DOWN, x, y - 50);
        // The action carries pointer index 1 in its index bits, so this event puts the second
        // finger down.
        touch(page, 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y - 50, y + 50);
        touch(page, 20, MotionEvent.ACTION_MOVE, x, y - 100, y + 100);
        touch(page, 30, MotionEvent.ACTION_MOVE, x, y - 150, y + 150);
        // Cancel ends the pinch, and idling the looper lets the zoom settle before the width (1.5
        // times fit) is read.
        touch(page, 40, MotionEvent.ACTION_CANCEL, x, y);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(fit * 1.5f, page.getWidth(), 2);
        // A tap over the external link must start an activity with its URL. The tap over the
        // internal link starts nothing (null intent) and turns the page to "2 / 2".
        tap(page, 200, 320, 1);
        assertEquals("https://example.com/treino", await(activity, null).getDataString());
        tap(page, 200, 220, 1);
        assertNull(await(activity, "2 / 2"));
        // The image page's drawable must have an intrinsic height of 400.
        assertEquals(400, ((ImageView) find(open("Receitas leves", AssetView.class), AssetView.class)).getDrawable().getIntrinsicHeight());
    }

    @Test // HTML links, in-app browser; md5 reuse; a missing file fails for good
    public void htmlArticle() throws Exception {
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        await(activity, "Bem-vinda");
        find(activity, "Bem-vinda").performClick();
        await(activity, DpsSystemWebView.class);
        WebView webView = (WebView) find(activity, DpsSystemWebView.class);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, "navto://nutrition");
        assertEquals("nutrition", focus(activity).getName());
        client.shouldOverrideUrlLoading(webView, "goto://bem-vinda");
        assertEquals("bem-vinda", focus(activity).getName());
        client.shouldOverrideUrlLoading(webView, "https://example.com/");
        webView = (WebView) find(Robolectric.buildActivity(InAppBrowserActivity.class, await(activity, null)).setup().get(), WebView.class);
        client = shadowOf(webView).getWebViewClient();
        // Inside the in-app browser, file URLs are overridden, and requests for a shared-resource
        // path are answered locally as text/css.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///x.html"));
        assertEquals("text/css", client.shouldInterceptRequest(webView, "http://x/sharedResource/style/style.css").getMimeType());
        Article old = (Article) focus(activity);
        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.entityId = old.getEntityId();
        descriptor.version = "2";
        descriptor.manifestHref = old.getManifestHref();
        Article next = (Article) get(EntityFactory.class).getOrCreateEntity(descriptor);
        // Only manifest.xml is copied into the version-2 root, so index.html can appear there only
        // through the parse reusing the old version's file.
        next.getRoot().mkdirs();
        java.nio.file.Files.copy(new File(old.getRoot(), "manifest.xml").toPath(), new File(next.getRoot(), "manifest.xml").toPath());
        Operation<?> op = get(OperationFactory.class).createManifestXmlParse(next);
        // This operation is started, not resumed as in the browse tests, and is awaited before the
        // file check.
        op.start();
        op.waitForCompletion();
        assertTrue(new File(next.getRoot(), "index.html").isFile());
        File file = new File(next.getRoot(), "x");
        // A download of a missing path must fail with 404, be marked not temporary and leave no
        // file behind; the wait is bounded at 9000 ms.
        DpsDownloadTask task = get(DpsDownloadManager.class).startDownload(_server.getBaseUrl() + "/eds/x", file, file, false);
        task.waitForCompletion(9000);
        DistributionException e = (DistributionException) task.getThrowable();
        assertEquals(404, e.httpStatus);
        assertFalse(e.temporary || file.exists());
    }

    private static <T> T get(Class<T> type) {
        return MainApplication.getApplication().getApplicationGraph().get(type);
    }

    /**
     * Depth-first search from an activity's decor view or from a view, returning the first match
     * in child order, or null. A match is either a view whose exact class is the key (subclasses
     * do not match) or a TextView whose text equals the key.
     */
    private static View find(Object in, Object key) {
        View view = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        View found = key == view.getClass() || view instanceof TextView && ("" + ((TextView) view).getText()).equals(key) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), key);
        }
        return found;
    }

    private static Intent await(final Activity activity, final Object key) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View view = find(activity, key);
                // A null key waits for a started activity. Any other key waits for a matching
                // view, and a matching ImageView must also have its drawable set.
                return key == null ? shadowOf(activity).peekNextStartedActivity() != null : view != null
                        && (!(view instanceof ImageView) || ((ImageView) view).getDrawable() != null);
            }
        });
        // Takes the next started intent off the queue, so each launch is returned once and null
        // comes back if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ContentElement<?> focus(CollectionActivity activity) {
        return controller(activity).getCollectionContext().getCollectionElementInFocus().getContentElement();
    }

    private static Activity open(String title, Class<?> page) throws Exception {
        Activity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        await(activity, title);
        ((View) find(activity, title).getParent()).performClick();
        // The article is shown in a second CollectionActivity built from the intent the card click
        // started.
        activity = Robolectric.buildActivity(CollectionActivity.class, await(activity, null)).setup().get();
        await(activity, page);
        return activity;
    }

    /** Taps the page at (x, y) of its 612-point width, once or twice in a row. */
    private static void tap(View page, float x, float y, int taps) {
        // Idles the main looper first so layout is done before the location and width are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        // Page points become window pixels through the current width over 612, so the same point
        // holds at any zoom.
        float scale = page.getWidth() / 612f;
        for (int i = 0; i < 2 * taps; i++) {
            // Events alternate DOWN (i % 2 == 0) and UP. Each pair shares a time 100 ms after the
            // previous one: with taps = 2 that gives down 0, up 0, down 100, up 100.
            touch(page, 100 * (i / 2), i % 2, at[0] + x * scale, at[1] + y * scale);
        }
        // Idling 400 ms lets the pending single-tap confirmation or double-tap handling run before
        // anything is asserted.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** A touch event in window coordinates, with a pointer at (x, y) for each y. */
    private static void touch(View page, long time, int action, float x, float... y) {
        // Every pointer shares x and takes its y from the arguments. Pointer ids come from a fixed
        // two-entry array, so at most two pointers can be sent.
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[y.length];
        for (int i = 0; i < y.length; ++i) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            coords[i].y = y[i];
        }
        // Dispatched through the root view, so ordinary touch routing delivers it to whatever view
        // lies under the window coordinates.
        page.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, action, y.length, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }
}
