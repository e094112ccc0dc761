/*
 * Builds three pinning operations from the factory for one collection (articles, browse page and
 * dynamic banners), starts them on the default executor, and leaves OperationBucket to wait for
 * all three. Only the articles operation's progress is relayed as this bucket's progress; the
 * other two report nothing here.
 */
package br.com.normerio.revboaformanoandroid3.operation.collection;

import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationBucket;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.signal.Signal;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Downloads everything a pinned collection shows offline, side by side: its articles, its browse
 * page and its dynamic banners. Its progress is the articles' progress.
 */
public class CollectionElementsDownloadOperationBucket extends OperationBucket {

    @Inject
    OperationFactory _operationFactory;

    private final CollectionElement _elementToFocus;
    private final FilteredCollection _collection;

    private final Signal.Handler<OperationProgress> _articlesProgressHandler = new Signal.Handler<OperationProgress>() {
        @Override
        public void onDispatch(OperationProgress progress) {
            updateProgress(progress);
        }
    };

    /**
     * @param elementToFocus the element whose article is downloaded first; may be null
     */
    public CollectionElementsDownloadOperationBucket(CollectionElement elementToFocus, FilteredCollection collection) {
        // There is no explicit super call: OperationBucket's constructor makes it cancelable and
        // pausable. _operationFactory is used only in submitOperations, which runs inside doWork.
        _elementToFocus = elementToFocus;
        _collection = collection;
    }

    @Override
    protected List<Operation<?>> submitOperations() throws Exception {
        // All are built before any starts, so a failed build leaves nothing running.
        Operation<OperationProgress> articles = _operationFactory.createPinCollectionArticlesOperation(_elementToFocus, _collection);
        Operation<OperationProgress> browsePage = _operationFactory.createPinCollectionBrowsePageOperation(_collection, null);
        Operation<OperationProgress> banners = _operationFactory.createPinCollectionDynamicBannersOperationList(_collection);

        // Attached before any start, so no progress from the articles is missed.
        articles.getProgressSignal().add(_articlesProgressHandler);

        // List order is the order the bucket waits in and decides which failure wins: an articles
        // failure is reported over a browse-page or banners failure.
        List<Operation<?>> operations = new ArrayList<Operation<?>>();
        operations.add(articles);
        operations.add(browsePage);
        operations.add(banners);
        for (Operation<?> operation : operations) {
            operation.start();
        }
        return operations;
    }

    @Override
    public String getThreadDescription() {
        return _collection.getId();
    }
}
