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
        UnversionedReference<Publication> p = loaded();
        assertNull(done(p.checkForUpdate(true, false)).getThrowable());
        assertSame(p.getCurrent(), p.getLatest());
        _server.setEdgeAuthSent(false);
        try { // an answer without an edge-auth expiry is still taken
            assertNull(done(p.checkForUpdate(true, false)).getThrowable());
            assertNull(done(p.getCurrent().refresh()).getThrowable());
        } finally {
            _server.setEdgeAuthSent(true);
        }
        UnversionedReference<SharedResource> r = ref("style");
        check(r);
        assertFalse(r.shouldTryAutoUpdate());
        assertEquals(404, ((DistributionException) check(ref("nope")).getThrowable()).httpStatus);
        _server.setPendingPublished(true);
        try {
            check(r);
            assertTrue(r.shouldTryAutoUpdate());
            done(p.checkForUpdate(true, false));
            assertTrue(p.getLatest().getId().endsWith(";version=2"));
        } finally {
            _server.setPendingPublished(false);
        }
    }

    @Test // a repeated element moves, not doubles; the scroll focus follows its element past an unnamed one
    public void pageMerge() throws Exception {
        CollectionElement t = loaded().getCurrent().getTopLevelContent();
        Collection top = (Collection) t.getContentElement();
        done(get(OperationFactory.class).createCollectionLoadElementsOperation(top, new LoadAtTarget("bem-vinda")));
        ISignalingPagedChunk c = top.getLeadingChunk();
        CollectionScrollPositionManager m = new CollectionScrollPositionManager(t, top,
                CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT, get(SignalFactory.class), false);
        List<CollectionElement> e = c.getElementsClone();
        m.setScrollPosition(e.get(1), null, false);
        ArticleDescriptor d = new ArticleDescriptor();
        d.entityId = "sem-nome";
        EntityFactory f = get(EntityFactory.class);
        CollectionElement x = f.getOrCreateCollectionElement(top, (Article) f.getOrCreateEntity(d));
        PagedChunkUpdater u = new PagedChunkUpdater(c, ISignalingPagedChunk.LoadMoreOption.NEXT);
        u.elementsAdded = asList(x, e.get(1), e.get(2));
        top.getChunks().addElements(u, null, 4);
        assertEquals(asList(e.get(0), x, e.get(1), e.get(2)), c.getElementsClone());
        assertEquals(2, m.getScrollPosition().getFocusIndex());
        assertEquals(2, new CollectionScrollPositionManager(t, top,
                CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT, get(SignalFactory.class), false)
                .getScrollPosition().getFocusIndex());
    }

    private static <T> T get(Class<T> c) {
        return MainApplication.getApplication().getApplicationGraph().get(c);
    }

    private static UnversionedReference<Publication> loaded() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainApplication.getApplication().isPublicationLoaded();
            }
        });
        return MainApplication.getPublication();
    }

    private static UnversionedReference<SharedResource> ref(String name) {
        SharedResourceDescriptor d = new SharedResourceDescriptor();
        d.entityId = name;
        d.latestVersionHref = "/publication/revista/sharedResource/" + name;
        SharedResource s = (SharedResource) get(EntityFactory.class).getOrCreateEntity(d);
        s.setLastModified(null, "Mon, 01 Jan 2024 10:00:00 GMT");
        return get(EntityFactory.class).getOrCreateUnversionedReference(name, s);
    }

    private static Operation<?> check(UnversionedReference<SharedResource> r) throws Exception {
        return done(get(OperationFactory.class).createSharedResourceUpdateCheckOperation(r, null));
    }

    private static Operation<?> done(Operation<?> op) throws Exception {
        op.resume();
        op.waitForCompletion();
        return op;
    }
}
