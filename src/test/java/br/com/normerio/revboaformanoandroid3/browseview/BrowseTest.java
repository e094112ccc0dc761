package br.com.normerio.revboaformanoandroid3.browseview;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.*;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionActivity;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.HasOnDoubleTapListener;
import br.com.normerio.revboaformanoandroid3.content.ScrollView2D;
import br.com.normerio.revboaformanoandroid3.model.*;
import br.com.normerio.revboaformanoandroid3.model.joins.*;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.*;

/** Browsing: cards, paging, drill-in and back, reading position, update pill, search, gestures. */
public class BrowseTest extends AppTestCase {

    private static final String TREINO = "Treino de 20 minutos";

    private static void until(final CollectionActivity a, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                View v = a == null ? null : a.findViewById(id);
                return a == null ? CollectionElement.getDao().queryRaw("SELECT id FROM collectionelement WHERE scrollFocusEntityName = ?",
                        text).getFirstResult() != null : v instanceof TextView ? ((TextView) v).getText().toString().startsWith(text)
                        : v != null && ((ViewGroup) v).getChildAt(0).isShown();
            }
        });
    }

    private static CollectionActivity open(String card) throws Exception {
        CollectionActivity a = Robolectric.setupActivity(CollectionActivity.class);
        until(a, R.id.card_title, card);
        return a;
    }

    @Test
    public void cardsAtStartPagingChildAndBackAndPositionKept() throws Exception {
        CollectionActivity a = open(TREINO);
        Collection top = (Collection) MainApplication.getPublication().getCurrent().getTopLevelContent().getContentElement();
        ISignalingPagedChunk c;
        while (!(c = top.getLeadingChunk()).isComplete()) {
            top.loadMoreElements(c, ISignalingPagedChunk.LoadMoreOption.NEXT).waitForCompletion();
        }
        assertEquals(3, c.currentSize());
        ViewPager pager = a.getCollectionFragment().getCollectionView().getPager();
        a.getCollectionFragment().getCollectionViewController().getCollectionContext().getNavigationController()
                .openElement(null, c.getViewableElement(1));
        assertEquals(1, pager.getCurrentItem());
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        until(null, 0, "nutrition");
        assertEquals(1, open("Receitas leves").getCollectionFragment().getCollectionView().getPager().getCurrentItem());
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdatePill() throws Exception {
        CollectionActivity a = open(TREINO);
        UnversionedReference<Publication> p = MainApplication.getPublication();
        p.checkForUpdate(true, false).waitForCompletion();
        _server.setPendingPublished(true);
        try {
            p.checkForUpdate(true, false);
            until(a, R.id.browse_pill_container, null);
            assertEquals("2", p.getLatest().getVersion());
        } finally {
            _server.setPendingPublished(false);
        }
    }

    @Test
    public void searchShowsResultsAndAnEmptySearchIsTracked() throws Exception {
        CollectionActivity a = open(TREINO);
        View button = a.findViewById(R.id.hud_search_button);
        TextView field = (TextView) a.findViewById(R.id.hud_search_field);
        button.performClick();
        field.setText("xyzzy");
        button.performClick();
        until(a, R.id.hud_results_message, "No results");
        assertTrue(com.adobe.mobile.Recorder.getCalls().toString().contains("resultCount=0, dps.search.term=xyzzy"));
        field.setText("treino");
        button.performClick();
        until(a, android.R.id.text1, TREINO);
    }

    @Test
    public void tapDoubleTapAndPinchReachTheView() throws Exception {
        Page page = new Page();
        ScrollView2D view = new ScrollView2D(page.getContext());
        view.setContentView(page, 100, 100);
        for (int i = 0; i < 6; ++i) {
            touch(view, (i < 2 ? 0 : 900) + 50 * i, i % 2, 200);
            ShadowLooper.idleMainLooper(i == 1 ? 500 : 0, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, page._taps);
        assertEquals(2.5f, view.getScale(), 0.01f);
        touch(view, 3000, MotionEvent.ACTION_DOWN, 150);
        touch(view, 3010, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 250);
        touch(view, 3020, MotionEvent.ACTION_MOVE, 100, 300);
        touch(view, 3030, MotionEvent.ACTION_MOVE, 50, 350);
        assertEquals(3.75f, view.getScale(), 0.01f);
    }

    static class Page extends View implements HasOnDoubleTapListener {
        int _taps;

        Page() {
            super(MainApplication.getApplication());
        }

        public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
            return new GestureDetector.SimpleOnGestureListener() {
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return ++_taps > 0;
                }
            };
        }
    }

    private static void touch(View view, long time, int action, float... x) {
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[x.length];
        for (int i = 0; i < x.length; ++i) {
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = x[i];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x.length, new int[] {0, 1}, c, 0, 1, 1, 0, 0, 0, 0));
    }
}
