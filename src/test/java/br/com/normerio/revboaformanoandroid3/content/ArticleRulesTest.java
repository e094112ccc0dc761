/*
 * Covers two article rules: link hit-testing on a PDF view that renders only part of a page, and
 * moving from one collection element to the next. at() is the shared wait. On first use it builds
 * the activity and caches its CollectionContext in _context, then polls until three viewable
 * elements exist and the pager shows the given item.
 */
package br.com.normerio.revboaformanoandroid3.content;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.*;
import br.com.normerio.revboaformanoandroid3.articlemodel.PdfAsset;
import br.com.normerio.revboaformanoandroid3.collectionview.*;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.*;
import br.com.normerio.revboaformanoandroid3.image.RefCountedPdfBitmap;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;

import com.adobe.mupdf.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class ArticleRulesTest extends AppTestCase {

    @Test // sub-page region: a link outside dropped, one inside clipped and offset
    public void pdfLinks() throws Exception {
        PdfAsset asset = new PdfAsset();
        // Links in page coordinates: an external link spans 250 to 350 and an internal one 400 to
        // 500. The rendered region spans 100 to 300.
        asset.hyperLinks = new LinkInfo[] {new LinkInfoExternal(250, 250, 350, 350, "x:"), new LinkInfoInternal(400, 400, 500, 500, 1)};
        dagger.ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        PdfAssetView view = new PdfAssetView(at(0), asset, (PdfAssetRenderer) graph.get(RendererFactory.class).rendererForPdfAsset(asset, false,
                new Rect(100, 100, 300, 300)), LoadPriority.ContentType.PAGE, 1, 1, graph.get(SignalFactory.class));
        view.postBitmap(new RefCountedPdfBitmap(null));
        String hits = "";
        // Taps fall at 175, 225, 275, 325 and 375 in view coordinates. Clipped to the region's
        // edge at 300 and offset by 100, the external link covers 150 to 200, so only 175 hits.
        // The internal link lies outside the region and is dropped, so 375 does not hit it either.
        for (int at = 175; at < 400; at += 50) {
            // onSingleTapConfirmed returns true on a link hit; the coordinate is appended for a
            // hit and "-" for a miss.
            hits += view.getOnDoubleTapListener().onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at, at, 0)) ? at : "-";
        }
        assertEquals("175----", hits);
    }

    @Test // from nutrition to the next element: the pager shows bem-vinda's article
    public void nextArticle() throws Exception {
        CollectionScrollPositionManager manager = at(0).getScrollPositionManager();
        manager.setScrollPosition(manager.getScrollPosition().getViewableElements().get(1), null, true);
        // After focusing element 1 (nutrition), the focus moves to focusIndex + 1 through a
        // ScrollDescriptor. The pager must then reach item 2 and show that element's article
        // title.
        manager.setScrollPosition(manager.getScrollPosition().getViewableElements().get(manager.getScrollPosition().getFocusIndex() + 1),
                new NavigationController.ScrollDescriptor(manager, true), true);
        at(2);
        assertEquals("Bem-vinda", "" + ((TextView) _context.getActivity().findViewById(R.id.article_title)).getText());
    }

    /**
     * Cached across at() calls so later waits reuse the first activity instead of starting a new
     * one.
     */
    private CollectionContext _context;

    private CollectionContext at(final int item) throws Exception {
        final CollectionActivity activity = _context == null ? Robolectric.setupActivity(CollectionActivity.class) : _context.getActivity();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                _context = controller(activity).getCollectionContext();
                // _context is read again on every poll because the controller's context can be
                // null or change while the activity loads.
                return _context != null && _context.getScrollPositionManager().getScrollPosition().getViewableElements().size() == 3
                        && ((ViewPager) activity.findViewById(R.id.collection_pager)).getCurrentItem() == item;
            }
        });
        return _context;
    }
}
