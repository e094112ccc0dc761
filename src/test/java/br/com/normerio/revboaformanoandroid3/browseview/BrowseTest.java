/*
 * Drives browsing through a real CollectionActivity under Robolectric. open() starts the activity
 * and blocks on the first card title, and until() is the one polling helper every test uses for
 * screen state, or for saved state when there is no activity. The tests page through the top
 * collection and check the saved reading position, watch for the update pill, and run searches.
 */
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

    /**
     * The first card's title, used as the sign that browsing has loaded.
     */
    private static final String TREINO = "Treino de 20 minutos";

    /**
     * Three wait modes. With no activity, it polls the database for a collection element whose
     * saved scroll-focus name equals text. For a TextView, it waits until the text starts with
     * text. Otherwise it waits until the view exists and its first child is shown, which is how
     * the pill container is awaited with a null text.
     */
    private static void until(final CollectionActivity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                View view = activity == null ? null : activity.findViewById(id);
                return activity == null ? CollectionElement.getDao().queryRaw("SELECT id FROM collectionelement WHERE scrollFocusEntityName = ?",
                        text).getFirstResult() != null : view instanceof TextView ? ((TextView) view).getText().toString().startsWith(text)
                        : view != null && ((ViewGroup) view).getChildAt(0).isShown();
            }
        });
    }

    private static CollectionActivity open(String card) throws Exception {
        CollectionActivity activity = Robolectric.setupActivity(CollectionActivity.class);
        until(activity, R.id.card_title, card);
        return activity;
    }

    @Test
    public void cardsAtStartPagingChildAndBackAndPositionKept() throws Exception {
        CollectionActivity activity = open(TREINO);
        Collection top = (Collection) MainApplication.getPublication().getCurrent().getTopLevelContent().getContentElement();
        ISignalingPagedChunk chunk;
        // Pages are loaded until the leading chunk reports complete, so the size asserted next is
        // the whole collection (3), not just the first page.
        while (!(chunk = top.getLeadingChunk()).isComplete()) {
            top.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT).waitForCompletion();
        }
        assertEquals(3, chunk.currentSize());
        ViewPager pager = activity.findViewById(R.id.collection_pager);
        // Opening element 1 moves the pager to item 1, and back returns it to item 0.
        controller(activity).getCollectionContext().getNavigationController()
                .openElement(null, chunk.getViewableElement(1));
        assertEquals(1, pager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        // After paging by hand, the test waits until "nutrition" is saved as the scroll focus. A
        // newly opened activity then has to restore pager item 1.
        until(null, 0, "nutrition");
        assertEquals(1, ((ViewPager) open("Receitas leves").findViewById(R.id.collection_pager)).getCurrentItem());
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdatePill() throws Exception {
        CollectionActivity activity = open(TREINO);
        UnversionedReference<Publication> reference = MainApplication.getPublication();
        // The first check is awaited so the pill cannot come from it; the second runs after the
        // newer version is published and is left to finish while until() polls.
        reference.checkForUpdate(true, false).waitForCompletion();
        _server.setPendingPublished(true);
        try {
            reference.checkForUpdate(true, false);
            until(activity, R.id.browse_pill_container, null);
            assertTrue(reference.getLatest().getId().endsWith(";version=2"));
        } finally {
            _server.setPendingPublished(false);
        }
    }

    @Test
    public void searchShowsResultsAndAnEmptySearchIsTracked() throws Exception {
        CollectionActivity activity = open(TREINO);
        View button = activity.findViewById(R.id.hud_search_button);
        TextView field = activity.findViewById(R.id.hud_search_field);
        button.performClick();
        field.setText("xyzzy");
        button.performClick();
        until(activity, R.id.hud_results_message, "No results");
        // The recorder's call log must hold a zero result count together with the term, so a
        // search with no hits is still reported.
        assertTrue(com.adobe.mobile.Recorder.getCalls().toString().contains("resultCount=0, dps.search.term=xyzzy"));
        field.setText("treino");
        button.performClick();
        // A lowercase term must still list the card whose title starts with TREINO.
        until(activity, android.R.id.text1, TREINO);
    }
}
