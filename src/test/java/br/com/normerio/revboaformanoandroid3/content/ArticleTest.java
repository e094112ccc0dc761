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

    @Test // PDF links, a tap beside them; image pages
    public void pdfAndImageArticles() throws Exception {
        Activity a = article("Treino de 20 minutos", PdfAssetView.class);
        View page = find(a, PdfAssetView.class);
        tap(page, 80, 100);
        tap(page, 200, 320);
        assertEquals("https://example.com/treino", await(a, null).getDataString());
        tap(page, 200, 220);
        assertNull(await(a, "2 / 2"));
        assertEquals(400, ((ImageView) find(article("Receitas leves", AssetView.class), AssetView.class)).getDrawable().getIntrinsicHeight());
    }

    @Test // HTML links, in-app browser; md5 reuse; a missing file fails for good
    public void htmlArticle() throws Exception {
        CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        await(a, "Bem-vinda");
        find(a, "Bem-vinda").performClick();
        await(a, DpsSystemWebView.class);
        WebView v = (WebView) find(a, DpsSystemWebView.class);
        WebViewClient c = shadowOf(v).getWebViewClient();
        c.shouldOverrideUrlLoading(v, "navto://nutrition");
        assertEquals("nutrition", focus(a).getName());
        c.shouldOverrideUrlLoading(v, "goto://bem-vinda");
        assertEquals("bem-vinda", focus(a).getName());
        c.shouldOverrideUrlLoading(v, "https://example.com/");
        v = (WebView) find(Robolectric.buildActivity(InAppBrowserActivity.class, await(a, null)).setup().get(), WebView.class);
        c = shadowOf(v).getWebViewClient();
        assertTrue(c.shouldOverrideUrlLoading(v, "file:///x.html"));
        assertEquals("text/css", c.shouldInterceptRequest(v, "http://x/sharedResource/style/style.css").getMimeType());
        Article old = (Article) focus(a);
        ArticleDescriptor d = new ArticleDescriptor();
        d.entityId = old.getEntityId();
        d.version = "2";
        d.manifestHref = old.getManifestHref();
        Article next = (Article) get(EntityFactory.class).getOrCreateEntity(d);
        next.getRoot().mkdirs();
        java.nio.file.Files.copy(new File(old.getRoot(), "manifest.xml").toPath(), new File(next.getRoot(), "manifest.xml").toPath());
        Operation<?> op = get(OperationFactory.class).createManifestXmlParse(next);
        op.start();
        op.waitForCompletion();
        assertTrue(new File(next.getRoot(), "index.html").isFile());
        File f = new File(next.getRoot(), "x");
        DpsDownloadTask t = get(DpsDownloadManager.class).startDownload(_server.getBaseUrl() + "/eds/x", f, f, false);
        t.waitForCompletion(9000);
        DistributionException e = (DistributionException) t.getThrowable();
        assertEquals(404, e.httpStatus);
        assertFalse(e.temporary || f.exists());
    }

    private static <T> T get(Class<T> c) {
        return MainApplication.getApplication().getApplicationGraph().get(c);
    }

    private static View find(Object in, Object key) {
        View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        View f = key == v.getClass() || v instanceof TextView && ("" + ((TextView) v).getText()).equals(key) ? v : null;
        for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            f = find(((ViewGroup) v).getChildAt(i), key);
        }
        return f;
    }

    private static Intent await(final Activity a, final Object key) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View v = find(a, key);
                return key == null ? shadowOf(a).peekNextStartedActivity() != null : v != null
                        && (!(v instanceof ImageView) || ((ImageView) v).getDrawable() != null);
            }
        });
        return shadowOf(a).getNextStartedActivity();
    }

    private static ContentElement<?> focus(CollectionActivity a) {
        return a.getCollectionFragment().getCollectionViewController().getCollectionContext().getCollectionElementInFocus().getContentElement();
    }

    private static Activity article(String title, Class<?> page) throws Exception {
        get(EntitlementService.class).authenticate("ana@example.com", "boaforma1", null);
        Activity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        await(a, title);
        ((View) find(a, title).getParent()).performClick();
        a = Robolectric.buildActivity(CollectionActivity.class, await(a, null)).setup().get();
        await(a, page);
        return a;
    }

    private static void tap(View page, float x, float y) {
        int[] at = new int[2];
        page.getLocationInWindow(at);
        float s = page.getWidth() / 612f;
        for (int i = 0; i < 2; i++) {
            page.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, i, at[0] + x * s, at[1] + y * s, 0));
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }
}
