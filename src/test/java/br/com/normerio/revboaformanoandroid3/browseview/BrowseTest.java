package br.com.normerio.revboaformanoandroid3.browseview;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.*;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionActivity;
import br.com.normerio.revboaformanoandroid3.model.*;
import br.com.normerio.revboaformanoandroid3.model.joins.*;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.*;

/** Browsing: cards, paging, drill-in and back, reading position, update pill, search. */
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
        ViewPager pager = a.findViewById(R.id.collection_pager);
        controller(a).getCollectionContext().getNavigationController()
                .openElement(null, c.getViewableElement(1));
        assertEquals(1, pager.getCurrentItem());
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        until(null, 0, "nutrition");
        assertEquals(1, ((ViewPager) open("Receitas leves").findViewById(R.id.collection_pager)).getCurrentItem());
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
            assertTrue(p.getLatest().getId().endsWith(";version=2"));
        } finally {
            _server.setPendingPublished(false);
        }
    }

    @Test
    public void searchShowsResultsAndAnEmptySearchIsTracked() throws Exception {
        CollectionActivity a = open(TREINO);
        View button = a.findViewById(R.id.hud_search_button);
        TextView field = a.findViewById(R.id.hud_search_field);
        button.performClick();
        field.setText("xyzzy");
        button.performClick();
        until(a, R.id.hud_results_message, "No results");
        assertTrue(com.adobe.mobile.Recorder.getCalls().toString().contains("resultCount=0, dps.search.term=xyzzy"));
        field.setText("treino");
        button.performClick();
        until(a, android.R.id.text1, TREINO);
    }
}
