/*
 * Exercises PinManager on the top filtered collection, which is reloaded and refreshed before
 * every test. pin() starts a pin, writes each progress dispatch into _progress as "current/max",
 * keeps the operation in _op and blocks until the pin ends. The tests check pin state, download
 * flags, the tray notification, cancel, failure and retry, purge after unpin, unpinning on
 * sign-out, and a pinned collection being replaced by its newer version. Server flags and the base
 * URL are put back inside each test so later steps see a working server.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.pinning;

import static br.com.normerio.revboaformanoandroid3.model.DynamicContent.DownloadPart.*;
import static br.com.normerio.revboaformanoandroid3.model.FilteredCollection.PinState.*;
import static br.com.normerio.revboaformanoandroid3.operation.OperationState.*;
import static org.junit.Assert.*;

import android.app.*;
import android.widget.*;

import br.com.normerio.revboaformanoandroid3.*;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionActivity;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.model.*;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.*;
import br.com.normerio.revboaformanoandroid3.operation.pinning.PinOperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;
import br.com.normerio.revboaformanoandroid3.signal.*;

import org.junit.*;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.Callable;

import dagger.ObjectGraph;

public class PinTest extends AppTestCase {

    private ObjectGraph _graph;
    private PinManager _pins;
    private FilteredCollection _top;
    /**
     * Volatile so that a value written by the progress handler is visible to the test thread that
     * reads it.
     */
    private volatile String _progress;
    /**
     * The last operation pin() started, kept so a late progress event can be sent to it after it
     * has failed.
     */
    private Operation<OperationProgress> _op;

    /**
     * Every test starts with the publication loaded and the top collection refreshed from the
     * server, so its chunk holds the known three elements.
     */
    @Before
    public void loadTop() throws Exception {
        final MainApplication app = MainApplication.getApplication();
        waitFor(new Callable<Boolean>() { public Boolean call() { return app.isPublicationLoaded(); } });
        _graph = app.getApplicationGraph();
        _pins = _graph.get(PinManager.class);
        _top = (FilteredCollection) MainApplication.getPublication().getCurrent().getTopLevelContent().getContentElement();
        _top.refresh().waitForCompletion();
    }

    private OperationState pin(FilteredCollection collection) throws Exception {
        // The progress handler is added only after pin() returns, so _progress holds the last
        // dispatch made after that point.
        Operation<OperationProgress> op = _op = _pins.pin(collection, null, false);
        op.getProgressSignal().add(new Signal.Handler<OperationProgress>() {
            public void onDispatch(OperationProgress progress) { _progress = progress.getCurrentProgress() + "/" + progress.getMaxProgress(); }
        });
        op.waitForCompletion();
        return op.getState();
    }

    /** The pin notification's title once it is no longer ongoing. */
    private static String tray() throws Exception {
        // Only the first active notification is read. The method polls until its ongoing flag is
        // cleared, then returns its title.
        final NotificationManager manager = (NotificationManager) MainApplication.getApplication().getSystemService(Service.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() { public Boolean call() {
            return (manager.getActiveNotifications()[0].getNotification().flags & Notification.FLAG_ONGOING_EVENT) == 0; } });
        return manager.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TITLE);
    }

    private Article welcome() {
        // Index 2 of the leading chunk, whose article the tests check for downloaded parts.
        return (Article) _top.getLeadingChunk().getElementsClone().get(2).getContentElement();
    }

    private void purgeNow(Purgeable purgeable) {
        // Unregisters the test object as a purge blocker for the item, with the flags these tests
        // use to let the purge go ahead at once.
        _graph.get(PurgeManager.class).unregisterPurgeBlocker(purgeable, this, false, true);
    }

    @Test
    public void pinFetchesEveryPageAndArticle() throws Exception {
        assertEquals(COMPLETED, pin(_top));
        // A finished pin leaves the collection PINNED and its leading chunk filled with all 3
        // elements.
        assertTrue(_top.isPinStateSet(PINNED) && _top.getLeadingChunk().currentSize() == 3);
        assertTrue(welcome().isDownloaded(CONTENT) && welcome().isDownloaded(SHARED_RESOURCES));
        assertTrue(_progress.endsWith("/1")); // progress over the one collection download
    }

    @Test // the browse page's pin button: a new pin's bar starts at 0, not where the last pin left it
    public void pinButtonStartsEachPinAtZero() throws Exception {
        final CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        waitFor(new Callable<Boolean>() { public Boolean call() { return activity.findViewById(R.id.pin_button) != null; } });
        final TextView button = activity.findViewById(R.id.pin_button);
        ProgressBar bar = activity.findViewById(R.id.pin_progress);
        // The bar is set to 100 first, so the 0 read right after the click can only come from the
        // new pin resetting it.
        bar.setProgress(100);
        button.performClick();
        assertEquals(0, bar.getProgress());
        // Waits for the button to switch to "Remove download" so the pin finishes inside this
        // test.
        waitFor(new Callable<Boolean>() { public Boolean call() { return button.isShown() && "Remove download".contentEquals(button.getText()); } });
    }

    @Test
    public void cancelClearsThePin() throws Exception {
        final Operation<OperationProgress> op = _pins.pin(_top, null, false);
        // Cancel is called while the pin is still running; it must return true, end the operation
        // as CANCELLED and put the pin state back to NONE.
        assertTrue(_pins.cancelPin(_top.getId()));
        waitFor(new Callable<Boolean>() { public Boolean call() { return op.isDone() && _top.isPinStateSet(NONE); } });
        assertEquals(CANCELLED, op.getState());
    }

    @Test
    public void nonRecoverableFailureLeavesErrorRetryPins() throws Exception {
        // The server fails "bem-vinda" only for this pin and is reset before the assertions. The
        // pin ends FAILED and PINNED_WITH_ERROR, with the failure title in the tray.
        _server.setArticleFailing("bem-vinda", true);
        OperationState notFound = pin(_top);
        _server.setArticleFailing("bem-vinda", false);
        assertTrue(notFound == FAILED && _top.isPinStateSet(PINNED_WITH_ERROR));
        assertEquals("Boa Forma could not be fully downloaded", tray());
        ((SignalFactory.SignalImpl<OperationProgress>) _op.getProgressSignal()).dispatch(new PinOperationProgress(2));
        assertEquals("Boa Forma could not be fully downloaded", tray());
        // Port 1 on loopback is used as an unreachable server. This failure leaves the pin in
        // PIN_IN_PROGRESS rather than in an error state, and after the URL is restored a third pin
        // completes.
        SettingsService.setServerBaseUrl("http://127.0.0.1:1");
        OperationState noNetwork = pin(_top);
        SettingsService.setServerBaseUrl(_server.getBaseUrl());
        assertTrue(noNetwork == FAILED && _top.isPinStateSet(PIN_IN_PROGRESS));
        assertTrue(pin(_top) == COMPLETED && _top.isPinStateSet(PINNED) && welcome().isDownloaded(CONTENT));
    }

    @Test
    public void unpinLetsPurgeFreeBytesNotWhileBlocked() throws Exception {
        pin(_top);
        final Article article = welcome();
        // Called while the collection is still pinned, so the article's content survives the
        // unpin. The second call, after the unpin, lets the purge delete the article's root
        // directory.
        purgeNow(article);
        _pins.unpin(_top).waitForCompletion();
        assertTrue(_top.isPinStateSet(NONE) && article.isDownloaded(CONTENT));
        purgeNow(article);
        waitFor(new Callable<Boolean>() { public Boolean call() { return !article.getRoot().exists(); } });
    }

    @Test
    public void signOutUnpinsNonEntitled() throws Exception {
        // A protected collection with a product id. The pin only completes while signed in, and
        // after logout unpinNonEntitledCollections must clear this pin but leave the open top
        // collection PINNED.
        CollectionDescriptor desc = new CollectionDescriptor();
        desc.entityId = "locked";
        desc.accessState = "protected";
        desc.productIds = Arrays.asList("br.com.normerio.revista.treino");
        final FilteredCollection locked = _graph.get(EntityFactory.class).getOrCreateFilteredCollection(desc);
        EntitlementService service = _graph.get(EntitlementService.class);
        service.authenticate("bruno@example.com", "boaforma2", null);
        pin(_top);
        assertEquals(COMPLETED, pin(locked));
        service.logout();
        _pins.unpinNonEntitledCollections();
        waitFor(new Callable<Boolean>() { public Boolean call() { return locked.isPinStateSet(NONE); } });
        assertTrue(_top.isPinStateSet(PINNED));
    }

    @Test
    public void pinOfNewVersionUnpinsPrior() throws Exception {
        pin(_top);
        _server.setPendingPublished(true);
        // With a newer version pending, the check moves the reference's latest to a new
        // collection. Pinning it must unpin the old one, whose root is then purged.
        UnversionedReference<FilteredCollection> reference = _graph.get(EntityFactory.class).getOrCreateUnversionedReference(_top.getEntityId(), _top);
        reference.checkForUpdate(true, false).waitForCompletion();
        FilteredCollection next = reference.getLatest();
        OperationState state = pin(next);
        _server.setPendingPublished(false);
        assertTrue(state == COMPLETED && next.isPinStateSet(PINNED) && _top.isPinStateSet(NONE));
        purgeNow(_top);
        waitFor(new Callable<Boolean>() { public Boolean call() { return !_top.getRoot().exists(); } });
    }
}
