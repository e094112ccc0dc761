/*
 * Checks browse rules through the app's object graph and operations rather than through the UI,
 * against the server that AppTestCase runs. updateChecks runs publication and shared-resource
 * update checks while switching server flags (the edge-auth expiry and a pending published
 * version), each inside try/finally so the next test starts from the defaults. pageMerge loads the
 * top collection's leading chunk, fixes a scroll focus, then merges a page that repeats known
 * elements next to a new one. It asserts both the merged order and that the focus index follows
 * its element.
 */
package br.com.normerio.revboaformanoandroid3.browseview;

import static org.junit.Assert.*;

import br.com.normerio.revboaformanoandroid3.*;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.*;
import br.com.normerio.revboaformanoandroid3.model.*;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.*;
import br.com.normerio.revboaformanoandroid3.model.vo.*;
import br.com.normerio.revboaformanoandroid3.operation.*;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.DistributionException;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;

import org.junit.Test;

import java.util.List;
import static java.util.Arrays.asList;
import java.util.concurrent.Callable;

public class BrowseRulesTest extends AppTestCase {

    @Test // same version leaves latest, newer becomes it; shared-resource check on 304, 200, 404
    public void updateChecks() throws Exception {
        UnversionedReference<Publication> publication = loaded();
        // With nothing newer on the server the check must finish without a throwable, and latest
        // must stay the very same object as current.
        assertNull(done(publication.checkForUpdate(true, false)).getThrowable());
        assertSame(publication.getCurrent(), publication.getLatest());
        _server.setEdgeAuthSent(false);
        try { // an answer without an edge-auth expiry is still taken
            assertNull(done(publication.checkForUpdate(true, false)).getThrowable());
            assertNull(done(publication.getCurrent().refresh()).getThrowable());
        } finally {
            _server.setEdgeAuthSent(true);
        }
        UnversionedReference<SharedResource> style = ref("style");
        // The first check of an unchanged resource must leave shouldTryAutoUpdate false, so the
        // later true can only come from the pending version.
        check(style);
        assertFalse(style.shouldTryAutoUpdate());
        // An unknown resource name must fail with a DistributionException that carries the HTTP
        // status.
        assertEquals(404, ((DistributionException) check(ref("nope")).getThrowable()).httpStatus);
        _server.setPendingPublished(true);
        try {
            // Once a newer version is pending, the same reference reports that an auto-update
            // should be tried, and the publication's latest moves to the version-2 id.
            check(style);
            assertTrue(style.shouldTryAutoUpdate());
            done(publication.checkForUpdate(true, false));
            assertTrue(publication.getLatest().getId().endsWith(";version=2"));
        } finally {
            _server.setPendingPublished(false);
        }
    }

    @Test // a repeated element moves, not doubles; the scroll focus follows its element past an unnamed one
    public void pageMerge() throws Exception {
        CollectionElement topElement = loaded().getCurrent().getTopLevelContent();
        Collection top = (Collection) topElement.getContentElement();
        // Loads the elements around "bem-vinda" first, so the leading chunk holds known elements
        // before the merge.
        done(get(OperationFactory.class).createCollectionLoadElementsOperation(top, new LoadAtTarget("bem-vinda")));
        ISignalingPagedChunk chunk = top.getLeadingChunk();
        CollectionScrollPositionManager manager = new CollectionScrollPositionManager(topElement, top,
                CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT, get(SignalFactory.class), false);
        List<CollectionElement> elements = chunk.getElementsClone();
        // Focus starts on element 1, so its index is 1 before the merge.
        manager.setScrollPosition(elements.get(1), null, false);
        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.entityId = "sem-nome";
        EntityFactory factory = get(EntityFactory.class);
        CollectionElement unnamed = factory.getOrCreateCollectionElement(top, (Article) factory.getOrCreateEntity(descriptor));
        PagedChunkUpdater updater = new PagedChunkUpdater(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
        // Trace: the chunk holds e0, e1, e2 and the page brings (unnamed, e1, e2). The expected
        // result is e0, unnamed, e1, e2. The repeats move behind the new element instead of
        // appearing twice, and the focused e1 shifts from index 1 to 2.
        updater.elementsAdded = asList(unnamed, elements.get(1), elements.get(2));
        top.getChunks().addElements(updater, null, 4);
        assertEquals(asList(elements.get(0), unnamed, elements.get(1), elements.get(2)), chunk.getElementsClone());
        assertEquals(2, manager.getScrollPosition().getFocusIndex());
        // A second, freshly built manager also reads index 2, so the shifted focus is stored
        // outside the first manager's own fields.
        assertEquals(2, new CollectionScrollPositionManager(topElement, top,
                CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT, get(SignalFactory.class), false)
                .getScrollPosition().getFocusIndex());
    }

    /**
     * Looks up instances in the application's ObjectGraph, so the test works on the same objects
     * the running app uses.
     */
    private static <T> T get(Class<T> type) {
        return MainApplication.getApplication().getApplicationGraph().get(type);
    }

    /**
     * Polls until the app reports its publication loaded, and only then hands back the app's
     * publication reference.
     */
    private static UnversionedReference<Publication> loaded() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainApplication.getApplication().isPublicationLoaded();
            }
        });
        return MainApplication.getPublication();
    }

    /**
     * Builds a shared-resource entity whose latest-version href is under the publication's
     * sharedResource path. It gives the entity a fixed last-modified value and wraps it in an
     * unversioned reference registered under the same name.
     */
    private static UnversionedReference<SharedResource> ref(String name) {
        SharedResourceDescriptor descriptor = new SharedResourceDescriptor();
        descriptor.entityId = name;
        descriptor.latestVersionHref = "/publication/revista/sharedResource/" + name;
        SharedResource resource = (SharedResource) get(EntityFactory.class).getOrCreateEntity(descriptor);
        resource.setLastModified(null, "Mon, 01 Jan 2024 10:00:00 GMT");
        return get(EntityFactory.class).getOrCreateUnversionedReference(name, resource);
    }

    /**
     * Runs one shared-resource update check to completion and returns the operation, so callers
     * can read its throwable.
     */
    private static Operation<?> check(UnversionedReference<SharedResource> reference) throws Exception {
        return done(get(OperationFactory.class).createSharedResourceUpdateCheckOperation(reference, null));
    }

    /**
     * Factory operations are resumed here, not started. The same operation is returned after it
     * completes, so state and throwable can be inspected.
     */
    private static Operation<?> done(Operation<?> op) throws Exception {
        op.resume();
        op.waitForCompletion();
        return op;
    }
}
