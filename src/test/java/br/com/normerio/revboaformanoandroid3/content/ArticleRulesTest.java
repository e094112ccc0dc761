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
        PdfAsset a = new PdfAsset();
        a.hyperLinks = new LinkInfo[] {new LinkInfoExternal(250, 250, 350, 350, "x:"), new LinkInfoInternal(400, 400, 500, 500, 1)};
        dagger.ObjectGraph g = MainApplication.getApplication().getApplicationGraph();
        PdfAssetView v = new PdfAssetView(at(0), a, (PdfAssetRenderer) g.get(RendererFactory.class).rendererForPdfAsset(a, false,
                new Rect(100, 100, 300, 300)), LoadPriority.ContentType.PAGE, 1, 1, g.get(SignalFactory.class));
        v.postBitmap(new RefCountedPdfBitmap(null));
        String h = "";
        for (int at = 175; at < 400; at += 50) {
            h += v.getOnDoubleTapListener().onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at, at, 0)) ? at : "-";
        }
        assertEquals("175----", h);
    }

    @Test // from nutrition to the next element: the pager shows bem-vinda's article
    public void nextArticle() throws Exception {
        CollectionScrollPositionManager m = at(0).getScrollPositionManager();
        m.setScrollPosition(m.getScrollPosition().getViewableElements().get(1), null, true);
        m.setScrollPosition(m.getScrollPosition().getViewableElements().get(m.getScrollPosition().getFocusIndex() + 1),
                new NavigationController.ScrollDescriptor(m, true), true);
        at(2);
        assertEquals("Bem-vinda", "" + ((TextView) c.getActivity().findViewById(R.id.article_title)).getText());
    }

    private CollectionContext c;

    private CollectionContext at(final int item) throws Exception {
        final CollectionActivity a = c == null ? Robolectric.setupActivity(CollectionActivity.class) : c.getActivity();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                c = controller(a).getCollectionContext();
                return c != null && c.getScrollPositionManager().getScrollPosition().getViewableElements().size() == 3
                        && ((ViewPager) a.findViewById(R.id.collection_pager)).getCurrentItem() == item;
            }
        });
        return c;
    }
}
