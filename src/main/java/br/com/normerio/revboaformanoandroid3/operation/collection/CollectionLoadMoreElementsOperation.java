/*
 * Fetches one page of a collection's elements over HTTP and turns each descriptor into a persisted
 * content element joined to the collection. The page is then merged into the given chunk through
 * PagedChunkUpdater. requestPage does the request and the parsing. doWork builds the element list
 * in page order, waits for any shell refreshes it started, and only then updates the chunk. It is
 * state-changing and cancelable; cancels are honoured right after the request and right before the
 * merge, and elements persisted by then stay persisted.
 */
package br.com.normerio.revboaformanoandroid3.operation.collection;

import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.Entity;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.PagedChunkUpdater;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionElementsDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.ContentElementDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.operation.VersionedEntityMimeTypes;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.DistributionException;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;
import br.com.normerio.revboaformanoandroid3.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

/**
 * Loads one page of a collection's elements and merges it into a chunk; shell elements are
 * fetched in full first.
 */
public class CollectionLoadMoreElementsOperation extends Operation<OperationProgress> {

    @Inject
    SettingsService _settingsService;
    @Inject
    EntitlementHelper _entitlementHelper;
    @Inject
    HttpUtils _httpUtils;
    @Inject
    EntityDeliveryServiceParser _entityParser;
    @Inject
    EntityFactory _entityFactory;

    private final ISignalingPagedChunk _chunk;
    private final ISignalingPagedChunk.LoadMoreOption _option;
    private final Collection _collection;

    public CollectionLoadMoreElementsOperation(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option) {
        super(true);
        _isCancelable = true;
        _chunk = chunk;
        _option = option;
        _collection = chunk.getCollection();
    }

    @Override
    protected void doWork() throws Throwable {
        // A null href means the chunk has no page in that direction; the operation then ends
        // COMPLETED with nothing changed.
        String href = _chunk.getPageHref(_option);
        if (href == null) {
            DpsLog.v(DpsLogCategory.DELIVERY, "No %s page to load for %s", _option, _chunk);
            return;
        }

        CollectionElementsDescriptor page = requestPage(href);
        // A cancel during the request discards the page here, before any entity is created or
        // persisted.
        checkForInterruption();

        List<CollectionElement> elements = new ArrayList<CollectionElement>();
        List<Operation<?>> shellRefreshes = new ArrayList<Operation<?>>();
        for (ContentElementDescriptor descriptor : page.elements) {
            Entity entity = _entityFactory.getOrCreateEntity(descriptor);
            // Descriptors that the factory turns into anything other than a ContentElement are
            // logged and left out of the page.
            if (!(entity instanceof ContentElement)) {
                DpsLog.w(DpsLogCategory.DELIVERY, "Skipping %s in collection %s: not a content element", descriptor, _collection.getId());
                continue;
            }
            ContentElement<?> contentElement = (ContentElement<?>) entity;
            contentElement.persist();
            if (contentElement.isShell()) {
                // The refresh operation is kept rather than awaited here, so the loop builds the
                // whole page without blocking on each shell.
                shellRefreshes.add(contentElement.refresh());
            }

            CollectionElement element = _entityFactory.getOrCreateCollectionElement(_collection, contentElement);
            // Only a FilteredCollection decides visibility; elements of other collections keep
            // whatever viewable value getOrCreateCollectionElement gave them.
            if (_collection instanceof FilteredCollection) {
                element.setViewable(((FilteredCollection) _collection).isElementVisible(contentElement.getEntityId()));
            }
            elements.add(element);
        }

        // A shell that cannot be fetched stays in the page as a shell; its card fetches it later.
        for (Operation<?> refresh : shellRefreshes) {
            // waitForCompletion throws OperationException for a refresh that was never started,
            // and that exception fails the whole load. A refresh that ends FAILED or CANCELLED is
            // only logged.
            refresh.waitForCompletion();
            if (refresh.getState() != OperationState.COMPLETED) {
                DpsLog.w(DpsLogCategory.DELIVERY, refresh.getThrowable(), "Could not fetch an element of collection %s", _collection.getId());
            }
        }
        // Last cancel point; after it the page is merged in a single addElements call.
        checkForInterruption();

        PagedChunkUpdater updater = new PagedChunkUpdater(_chunk, _option);
        // The updater carries the chunk, the direction and the new elements in page order.
        updater.elementsAdded = elements;
        // The service links pages forwards only, so a previous page brings no further href.
        String followingPageHref = _option == ISignalingPagedChunk.LoadMoreOption.NEXT ? page.nextHref : null;
        _collection.getChunks().addElements(updater, followingPageHref, page.totalNumberOfItems);

        DpsLog.d(DpsLogCategory.DELIVERY, "Loaded %d elements (%s) of collection %s; %d/%d in the chunk",
                elements.size(), _option, _collection.getId(), _chunk.currentSize(), _chunk.totalSize());
    }

    private CollectionElementsDescriptor requestPage(String href) throws Throwable {
        // The page href becomes a full delivery URL. Search collections ask for the
        // search-elements type and all others for the view-elements type.
        String url = _settingsService.createDeliveryUrl(href);
        String mimeType = _collection.isSearch() ? VersionedEntityMimeTypes.SEARCH_ELEMENTS : VersionedEntityMimeTypes.VIEW_ELEMENTS;
        EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, _collection, mimeType);

        // The body is taken before the checks, so the finally block closes it on every path,
        // including the error throw; the null check covers a response with no body.
        ResponseBody body = tokenResponse.response.body();
        try {
            // A status outside 2xx, or an unexpected content type, becomes a DistributionException
            // carrying the request URL and the status code.
            if (!tokenResponse.response.isSuccessful() || !_httpUtils.isContentTypeValid(tokenResponse.response, mimeType)) {
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid elements page response",
                        null, tokenResponse.requestUrl, tokenResponse.response.code());
            }
            // Parsed from the stream before finally closes the body.
            return _entityParser.parseCollectionElements(body.byteStream());
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    @Override
    public String getThreadDescription() {
        // The collection id is appended to the class name for the worker thread's name.
        return _collection.getId();
    }
}
