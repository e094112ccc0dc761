/*
 * Builds each operation the app runs and wires it before handing it out. Nearly every create
 * method follows the same four steps. It constructs the operation from the caller's arguments plus
 * some of this singleton's own injected collaborators. It then lets the application object graph
 * inject the operation's members, calls postConstruct, and sets an owner, usually the model object
 * the operation acts on. Operation lists, buckets and checks that spawn further work also receive
 * this factory itself. createDownloadAndParseArticlesJsonOperation is the one method that skips
 * the last two steps.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents;
import br.com.normerio.revboaformanoandroid3.analytics.SearchEvents;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.ArticleXmlReader;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.DynamicContentManifestXmlReader;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.FolioXmlReader;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.ManifestJsonReader;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationModel;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.ArticleViewUtils;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.LoadAtTarget;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadManager;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.Card;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.Entity;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.Layout;
import br.com.normerio.revboaformanoandroid3.model.Publication;
import br.com.normerio.revboaformanoandroid3.model.Purgeable;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.collection.CollectionElementsDownloadOperationBucket;
import br.com.normerio.revboaformanoandroid3.operation.collection.CollectionLoadElementsOperation;
import br.com.normerio.revboaformanoandroid3.operation.collection.CollectionLoadMoreElementsOperation;
import br.com.normerio.revboaformanoandroid3.operation.collection.CollectionShellInPlaceUpdateOperation;
import br.com.normerio.revboaformanoandroid3.operation.download.DynamicContentDownloadAndParseOperation;
import br.com.normerio.revboaformanoandroid3.operation.download.DynamicContentDownloadAndParseOperationBucket;
import br.com.normerio.revboaformanoandroid3.operation.download.DynamicContentDownloadAndParseOperationList;
import br.com.normerio.revboaformanoandroid3.operation.download.DynamicContentUpdateAndDownloadOperationList;
import br.com.normerio.revboaformanoandroid3.operation.download.DynamicContentUpdateOperationList;
import br.com.normerio.revboaformanoandroid3.operation.download.ManifestJsonDownloadOperation;
import br.com.normerio.revboaformanoandroid3.operation.download.ManifestJsonParseOperation;
import br.com.normerio.revboaformanoandroid3.operation.download.ManifestXmlDownloadOperation;
import br.com.normerio.revboaformanoandroid3.operation.download.ManifestXmlParseOperation;
import br.com.normerio.revboaformanoandroid3.operation.download.RefreshProductIdsOperation;
import br.com.normerio.revboaformanoandroid3.operation.download.SetSharedResourcesOperation;
import br.com.normerio.revboaformanoandroid3.operation.download.SharedResourceDownloadOperation;
import br.com.normerio.revboaformanoandroid3.operation.download.SharedResourceDownloadOperationList;
import br.com.normerio.revboaformanoandroid3.operation.download.SharedResourceJsonDownloadOperation;
import br.com.normerio.revboaformanoandroid3.operation.download.SharedResourceJsonParseOperation;
import br.com.normerio.revboaformanoandroid3.operation.download.SharedResourcesDownloadOperationBucket;
import br.com.normerio.revboaformanoandroid3.operation.download.SharedResourcesDownloadOperationList;
import br.com.normerio.revboaformanoandroid3.operation.pinning.ClearPinFlagsOperation;
import br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionArticlesOperation;
import br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionBrowsePageOperation;
import br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionDynamicBannersOperationList;
import br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionOperationList;
import br.com.normerio.revboaformanoandroid3.operation.pinning.PinCollectionPagedChunksOperation;
import br.com.normerio.revboaformanoandroid3.operation.pinning.SetPinInProgressOperation;
import br.com.normerio.revboaformanoandroid3.operation.pinning.SetPinnedOperation;
import br.com.normerio.revboaformanoandroid3.operation.pinning.SetPinnedWithErrorOperation;
import br.com.normerio.revboaformanoandroid3.operation.pinning.UnpinCollectionOperation;
import br.com.normerio.revboaformanoandroid3.operation.pinning.UnpinCollectionOperationList;
import br.com.normerio.revboaformanoandroid3.operation.prefetch.PrefetchCardOperationList;
import br.com.normerio.revboaformanoandroid3.operation.purge.AbstractPurgeOperation;
import br.com.normerio.revboaformanoandroid3.operation.purge.CollectionPurgeOperation;
import br.com.normerio.revboaformanoandroid3.operation.purge.DynamicContentPurgeOperation;
import br.com.normerio.revboaformanoandroid3.operation.purge.SharedResourcePurgeOperation;
import br.com.normerio.revboaformanoandroid3.operation.purge.UpdateAccessedTimeOperation;
import br.com.normerio.revboaformanoandroid3.operation.refresh.CollectionRefreshOperation;
import br.com.normerio.revboaformanoandroid3.operation.refresh.EntityRefreshOperation;
import br.com.normerio.revboaformanoandroid3.operation.refresh.LayoutRefreshOperation;
import br.com.normerio.revboaformanoandroid3.operation.refresh.SearchRefreshOperation;
import br.com.normerio.revboaformanoandroid3.operation.update.CollectionSharedResourceUpdateCheckOperation;
import br.com.normerio.revboaformanoandroid3.operation.update.CollectionSharedResourceUpdateCheckOperationBucket;
import br.com.normerio.revboaformanoandroid3.operation.update.CollectionUpdateCheckOperation;
import br.com.normerio.revboaformanoandroid3.operation.update.CollectionVisibilityCheckOperation;
import br.com.normerio.revboaformanoandroid3.operation.update.EntityUpdateCheckOperation;
import br.com.normerio.revboaformanoandroid3.operation.update.PublicationUpdateCheckOperation;
import br.com.normerio.revboaformanoandroid3.operation.update.SharedResourceUpdateCheckOperation;
import br.com.normerio.revboaformanoandroid3.purchasing.PurchasingService;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;
import br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.DownloadAndParseArticlesJsonOperation;
import br.com.normerio.revboaformanoandroid3.utils.DpsActivity;
import br.com.normerio.revboaformanoandroid3.utils.FileUtils;
import br.com.normerio.revboaformanoandroid3.utils.SharedResourceUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.StreamFactory;

import dagger.ObjectGraph;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton scope means every operation is built from one shared set of collaborators. The true
 * singleton flag in the generated adapter matches this scope.
 */
@Singleton
public class OperationFactory {

    /**
     * The graph that injects each new operation. It must already be injected before any create
     * method runs; if it is still null, every method fails with NullPointerException on its inject
     * call.
     */
    @Inject
    ObjectGraph _applicationGraph;
    /**
     * This field and the helpers below it are passed into the constructors of particular
     * operations, so each of those operations receives the same instance this factory holds.
     */
    @Inject
    DpsDownloadManager _downloadManager;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    FileUtils _fileUtils;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    StreamFactory _streamFactory;
    @Inject
    ArticleXmlReader _articleXmlReader;
    @Inject
    FolioXmlReader _folioXmlReader;
    @Inject
    DynamicContentManifestXmlReader _manifestXmlReader;
    /**
     * The JSON manifest reader is shared by the manifest JSON parse, the shared resource JSON
     * parse and the shared resource download operations.
     */
    @Inject
    ManifestJsonReader _manifestJsonReader;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    SettingsService _settingsService;
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    ArticleViewUtils _articleViewUtils;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    SearchEvents _searchEvents;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    SharedResourceUtils _sharedResourceUtils;

    /**
     * No-argument constructor for the graph. All fields are filled afterwards by member injection,
     * so none of them is usable from inside this constructor.
     */
    @Inject
    public OperationFactory() {
    }

    /*
     * Authentication related operations.
     */


    public SignInOperation createSignIn(AuthenticationModel dispatcher,  String username, String password) {
        // The owner is the authentication model passed in, not a model entity. The username and
        // password go only to the constructor.
        SignInOperation operation = new SignInOperation(username, password);
        // Injection happens before postConstruct, so by the time postConstruct runs, the graph has
        // already filled the operation's injected members. Every method below keeps this same
        // order.
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dispatcher);
        return operation;
    }


    public SignOutOperation createSignOut(AuthenticationModel dispatcher) {
        SignOutOperation operation = new SignOutOperation();
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dispatcher);
        return operation;
    }


    /*
     * Dynamic content related operations.
     */


    public ManifestXmlParseOperation createManifestXmlParse(DynamicContent descriptor) {
        // Parsing gets the file, database and stream helpers plus the XML manifest reader from
        // this factory. The descriptor is both the input and the owner.
        ManifestXmlParseOperation operation = new ManifestXmlParseOperation(descriptor, _fileUtils, _databaseUtils, _streamFactory, _manifestXmlReader);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(descriptor, true);
        return operation;
    }


    public ManifestXmlDownloadOperation createManifestXmlDownload(DynamicContent descriptor, Collection collection) throws IOException {
        // Any IOException raised while building the operation propagates to the caller and no
        // operation is returned. The same holds for every method here that declares IOException.
        ManifestXmlDownloadOperation operation = new ManifestXmlDownloadOperation(descriptor, collection, _downloadManager, _threadUtils, _settingsService);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(descriptor, true);
        return operation;
    }


    public DynamicContentDownloadAndParseOperation createDynamicContentDownloadAndParse(DynamicContent descriptor, Collection collection, FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        // Receives the caller's progress listener unchanged, along with eleven constructor
        // arguments, the most of any operation built here. These include both XML readers and the
        // article view helper.
        DynamicContentDownloadAndParseOperation operation = new DynamicContentDownloadAndParseOperation(descriptor, collection, progressListener, _downloadManager, _threadUtils, _settingsService, _fileUtils, _streamFactory, _articleXmlReader, _folioXmlReader, _articleViewUtils);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(descriptor, true);
        return operation;
    }


    public EntityRefreshOperation createEntityRefreshOperation(Entity<?> entity) {
        // Accepts an entity of any type parameter, and that entity is also the owner.
        EntityRefreshOperation operation = new EntityRefreshOperation(entity);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(entity, true);
        return operation;
    }


    public CollectionRefreshOperation createCollectionRefreshOperation(Collection collection) {
        CollectionRefreshOperation operation = new CollectionRefreshOperation(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }


    /*
     * Search related operations
     */


    public SearchRefreshOperation createSearchRefreshOperation(Collection search) {
        // Only the search refresh receives the search and collection event helpers directly. Its
        // Collection parameter serves as the search, and it is also the owner.
        SearchRefreshOperation operation = new SearchRefreshOperation(search, _searchEvents, _collectionEvents);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(search, true);
        return operation;
    }


    public LayoutRefreshOperation createLayoutRefreshOperation(Layout layout) {
        LayoutRefreshOperation operation = new LayoutRefreshOperation(layout);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(layout, true);
        return operation;
    }


    public EntityUpdateCheckOperation createEntityUpdateCheckOperation(UnversionedReference<?> unversionedReference) {
        // For update checks built from an unversioned reference, the reference itself is the
        // owner, not the entity it refers to.
        EntityUpdateCheckOperation operation = new EntityUpdateCheckOperation(unversionedReference);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(unversionedReference, true);
        return operation;
    }


    public PublicationUpdateCheckOperation createPublicationUpdateCheckOperation(UnversionedReference<Publication> unversionedReference) {
        PublicationUpdateCheckOperation operation = new PublicationUpdateCheckOperation(unversionedReference);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(unversionedReference, true);
        return operation;
    }


    public CollectionUpdateCheckOperation createCollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> unversionedReference, boolean updateVisibleCollectionOnly, boolean forceCheckAll) {
        // Both boolean flags pass straight to the operation. This method neither checks them nor
        // combines them, so every combination of the two is allowed.
        CollectionUpdateCheckOperation operation = new CollectionUpdateCheckOperation(unversionedReference, updateVisibleCollectionOnly, forceCheckAll);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(unversionedReference, true);
        return operation;
    }


    public CollectionVisibilityCheckOperation createCollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> unversionedReference) {
        CollectionVisibilityCheckOperation operation = new CollectionVisibilityCheckOperation(unversionedReference);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(unversionedReference, true);
        return operation;
    }


    public CollectionShellInPlaceUpdateOperation createCollectionShellInPlaceUpdateOperation(Collection filteredCollection, CollectionDescriptor shellCollection) {
        // The filtered collection is the owner. The shell descriptor is used only as input to the
        // update.
        CollectionShellInPlaceUpdateOperation operation = new CollectionShellInPlaceUpdateOperation(filteredCollection, shellCollection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(filteredCollection, true);
        return operation;
    }


    public CollectionLoadMoreElementsOperation createCollectionLoadMoreElementsOperation(ISignalingPagedChunk signalingPagedChunkOwner, ISignalingPagedChunk.LoadMoreOption option) {
        // The owner is the paged-chunk object passed in, and the load-more option travels with it
        // to the operation.
        CollectionLoadMoreElementsOperation operation = new CollectionLoadMoreElementsOperation(signalingPagedChunkOwner, option);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(signalingPagedChunkOwner, true);
        return operation;
    }


    public CollectionLoadElementsOperation createCollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget) {
        CollectionLoadElementsOperation operation = new CollectionLoadElementsOperation(collection, loadAtTarget);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }


    public OperationList createDynamicContentUpdateAndDownloadOperationList(Collection parentCollection, CollectionElement collectionElement, DynamicContent dynamicContent, boolean silent) {
        // The return type is OperationList, so callers see only the list type. The owner is the
        // dynamic content, set with the one-argument setOwner instead of the flagged form used by
        // most single operations above.
        DynamicContentUpdateAndDownloadOperationList operation = new DynamicContentUpdateAndDownloadOperationList(parentCollection, collectionElement, dynamicContent, silent);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent);
        return operation;
    }


    public OperationList createDynamicContentUpdateOperationList(DynamicContent dynamicContent, Collection parentCollection) {
        DynamicContentUpdateOperationList operation = new DynamicContentUpdateOperationList(dynamicContent, parentCollection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent);
        return operation;
    }


    public OperationBucket createDynamicContentDownloadAndParseOperationBucket(DynamicContent dynamicContent, CollectionElement collectionElement, boolean silent) {
        // The constructor takes the collection element before the dynamic content, which is the
        // reverse of this method's parameter order.
        DynamicContentDownloadAndParseOperationBucket operation = new DynamicContentDownloadAndParseOperationBucket(collectionElement, dynamicContent, silent);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent);
        return operation;
    }


    public OperationList createDynamicContentDownloadAndParseOperationList(DynamicContent dynamicContent, CollectionElement collectionElement, FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean silent) {
        // This factory is passed in as well, alongside the caller's progress listener and silent
        // flag.
        DynamicContentDownloadAndParseOperationList operation = new DynamicContentDownloadAndParseOperationList(dynamicContent, collectionElement, progressListener, silent, this);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent);
        return operation;
    }


    public AbstractPurgeOperation createPurgeOperation(Purgeable purgeable) {
        // Chooses the purge operation by the runtime type of purgeable, testing DynamicContent,
        // then SharedResource, then Collection, and the first match wins. For example, a
        // SharedResource yields a SharedResourcePurgeOperation, and a DynamicContent never reaches
        // the later tests.
        AbstractPurgeOperation operation;
        if (purgeable instanceof DynamicContent) {
            operation = new DynamicContentPurgeOperation((DynamicContent) purgeable);
        } else if (purgeable instanceof SharedResource) {
            operation = new SharedResourcePurgeOperation((SharedResource) purgeable);
        } else if (purgeable instanceof Collection) {
            // Only the Collection test guards this branch, but the argument is cast to
            // FilteredCollection. So a purgeable Collection must be a FilteredCollection for the
            // cast to succeed.
            operation = new CollectionPurgeOperation((FilteredCollection) purgeable);
        } else {
            // Any other Purgeable type is rejected here. A null purgeable passes none of the
            // instanceof tests and also reaches this line, where getClass throws
            // NullPointerException before the message is built.
            throw new IllegalArgumentException("Unhandled purgeable type " + purgeable.getClass().getSimpleName());
        }
        // The shared wiring runs once for whichever subclass was chosen, with the purgeable as
        // owner and the flag true.
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(purgeable, true);
        return operation;
    }


    public UpdateAccessedTimeOperation createUpdateAccessedTimeOperation(Purgeable purgeable, long accessedTime) {
        // The accessed time is passed through exactly as given. No unit or range is checked here.
        UpdateAccessedTimeOperation operation = new UpdateAccessedTimeOperation(purgeable, accessedTime);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(purgeable, true);
        return operation;
    }


    public RefreshEntitlementsOperation createRefreshEntitlementsOperation(ContentElement<?> contentElement) {
        // The owner is set with the flag true, whereas the offers refresh below uses the
        // one-argument form with the same kind of content element.
        RefreshEntitlementsOperation operation = new RefreshEntitlementsOperation(contentElement);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(contentElement, true);
        return operation;
    }


    public RefreshOffersOperation createRefreshOffersOperation(ContentElement<?> contentElement) {
        RefreshOffersOperation operation = new RefreshOffersOperation(contentElement);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(contentElement);
        return operation;
    }


    public PurchaseOperation createPurchaseOperation(PurchasingService purchasingService, String productId, DpsActivity dpsActivity) {
        // The purchasing service is used only as the owner. The product id and the activity go to
        // the operation's constructor.
        PurchaseOperation operation = new PurchaseOperation(productId, dpsActivity);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(purchasingService);
        return operation;
    }


    public RefreshProductIdsOperation createRefreshProductIdsOperation(Article article) {
        // The article is both the input and the owner.
        RefreshProductIdsOperation operation = new RefreshProductIdsOperation(article);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(article, true);
        return operation;
    }


    public OperationList createDynamicContentSharedResourcesDownloadOperationList(DynamicContent dynamicContent,CollectionElement collectionElement, FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean silent) {
        // The method name mentions dynamic content, but it builds a
        // SharedResourcesDownloadOperationList, owned by that dynamic content through the
        // one-argument setOwner.
        SharedResourcesDownloadOperationList operation = new SharedResourcesDownloadOperationList(dynamicContent, collectionElement, progressListener, silent);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent);
        return operation;
    }


    public ManifestJsonDownloadOperation createManifestJsonDownloadOperation(DynamicContent dynamicContent, Collection parentCollection) throws IOException {
        // The JSON manifest download uses the same three helpers as the XML manifest download
        // above, but its owner is set without the flag.
        ManifestJsonDownloadOperation operation = new ManifestJsonDownloadOperation(dynamicContent, parentCollection,_downloadManager, _threadUtils, _settingsService);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent);
        return operation;
    }


    public ManifestJsonParseOperation createManifestJsonParseOperation(CollectionElement collectionElement, DynamicContent dynamicContent) {
        // Takes the collection element first, in the same order as the constructor. Parsing uses
        // the JSON manifest reader that the shared resource parse below also uses.
        ManifestJsonParseOperation operation = new ManifestJsonParseOperation(collectionElement, dynamicContent, _fileUtils, _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent);
        return operation;
    }


    public SharedResourcesDownloadOperationBucket createSharedResourcesDownloadOperationBucket(Collection parentCollection, DynamicContent dynamicContent, List<SharedResource> sharedResources, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        // Takes the whole list of shared resources, and the owner is the dynamic content. The
        // per-resource list below is instead owned by its single shared resource.
        SharedResourcesDownloadOperationBucket operation = new SharedResourcesDownloadOperationBucket(parentCollection, dynamicContent, sharedResources, progressListener);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent);
        return operation;
    }


    public SharedResourceDownloadOperationList createSharedResourceDownloadOperationList(Collection parentCollection, DynamicContent dynamicContent, SharedResource sharedResource, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        SharedResourceDownloadOperationList operation = new SharedResourceDownloadOperationList(parentCollection, dynamicContent, sharedResource, progressListener);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(sharedResource);
        return operation;
    }


    public SharedResourceJsonDownloadOperation createSharedResourceJsonDownloadOperation(Collection parentCollection, DynamicContent dynamicContent, SharedResource sharedResource) throws IOException {
        // Unlike the manifest downloads, this download also receives the background executor. The
        // owner is the shared resource rather than the dynamic content or the parent collection.
        SharedResourceJsonDownloadOperation operation = new SharedResourceJsonDownloadOperation(parentCollection, dynamicContent, sharedResource, _downloadManager, _threadUtils, _executor, _settingsService);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(sharedResource, true);
        return operation;
    }


    public SharedResourceJsonParseOperation createSharedResourceJsonParseOperation(SharedResource sharedResource) {
        SharedResourceJsonParseOperation operation = new SharedResourceJsonParseOperation(sharedResource, _fileUtils, _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(sharedResource, true);
        return operation;
    }


    public SharedResourceDownloadOperation createSharedResourceDownloadOperation(SharedResource sharedResource, FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        // Combines download and parse helpers in one operation: the download manager, executor,
        // thread, settings, database, file and stream helpers, and the JSON manifest reader.
        SharedResourceDownloadOperation operation = new SharedResourceDownloadOperation(sharedResource, progressListener, _downloadManager, _executor, _threadUtils, _settingsService, _databaseUtils, _fileUtils, _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(sharedResource, true);
        return operation;
    }


    public SetSharedResourcesOperation createSetSharedResourcesOperation(DynamicContent dynamicContent) {
        // The dynamic content is both the input and the owner, set with the flag true.
        SetSharedResourcesOperation operation = new SetSharedResourcesOperation(dynamicContent);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent, true);
        return operation;
    }


    /*
     * Library related operations
     */


    public PinCollectionBrowsePageOperation createPinCollectionBrowsePageOperation(FilteredCollection collection, FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        // The only pin operation given the device helpers. The caller's progress listener passes
        // through unchanged.
        PinCollectionBrowsePageOperation operation = new PinCollectionBrowsePageOperation(collection, progressListener, _downloadManager, _executor, _threadUtils, _settingsService, _deviceUtils);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }


    public PinCollectionOperationList createPinCollectionOperationList(CollectionElement collectionElement, FilteredCollection collection, boolean silent) {
        // Owned by the collection through the one-argument setOwner. The collection element and
        // the silent flag are input only.
        PinCollectionOperationList operation = new PinCollectionOperationList(collectionElement, collection, silent);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection);
        return operation;
    }


    public SetPinInProgressOperation createSetCollectionPinInProgressOperation(FilteredCollection collection, boolean silent) {
        // The silent flag passes straight through to the operation.
        SetPinInProgressOperation operation = new SetPinInProgressOperation(collection, silent);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }


    public SetPinnedOperation createSetCollectionPinnedOperation(FilteredCollection collection) {
        SetPinnedOperation operation = new SetPinnedOperation(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }


    public SetPinnedWithErrorOperation createSetCollectionPinnedWithErrorOperation(FilteredCollection collection) {
        SetPinnedWithErrorOperation operation = new SetPinnedWithErrorOperation(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }


    public ClearPinFlagsOperation createClearPinFlagsOperation(FilteredCollection collection) {
        ClearPinFlagsOperation operation = new ClearPinFlagsOperation(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }


    public PinCollectionArticlesOperation createPinCollectionArticlesOperation(CollectionElement collectionElement, FilteredCollection collection) {
        // Unlike the other pin operations, this one also receives the signal factory.
        PinCollectionArticlesOperation operation = new PinCollectionArticlesOperation(collectionElement, collection, _signalFactory);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }


    public PinCollectionDynamicBannersOperationList createPinCollectionDynamicBannersOperationList(FilteredCollection collection) {
        PinCollectionDynamicBannersOperationList operation = new PinCollectionDynamicBannersOperationList(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection);
        return operation;
    }


    public PinCollectionPagedChunksOperation createPinCollectionPagedChunksOperation(FilteredCollection collection) {
        // Owned by the collection with the flag true, like the other single pin-state operations.
        PinCollectionPagedChunksOperation operation = new PinCollectionPagedChunksOperation(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }


    public UnpinCollectionOperation createUnpinCollectionOperation(FilteredCollection collection) {
        UnpinCollectionOperation operation = new UnpinCollectionOperation(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }


    public UnpinCollectionOperationList createUnpinCollectionOperationList(FilteredCollection collection, boolean unpinInvisible) {
        // The only method here that calls setOwner with false. The unpinInvisible flag passes
        // straight through to the operation.
        UnpinCollectionOperationList operation = new UnpinCollectionOperationList(collection, unpinInvisible);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, false);
        return operation;
    }


    public OperationBucket createCollectionElementsDownloadOperationBucket(CollectionElement collectionElement, FilteredCollection collection) {
        // Declared as OperationBucket and owned by the collection through the one-argument form.
        CollectionElementsDownloadOperationBucket operation = new CollectionElementsDownloadOperationBucket(collectionElement, collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection);
        return operation;
    }


    /*
     * Prefetch operations
     */


    public OperationList createPrefetchCardOperationsList(Card card) {
        // The owner is the card's content element, not the card. card must not be
        // null, since its content element is read here.
        PrefetchCardOperationList operation = new PrefetchCardOperationList(card, this);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(card.getContentElement());
        return operation;
    }


    public DownloadAndParseArticlesJsonOperation createDownloadAndParseArticlesJsonOperation() {
        // Built with graph injection only. Neither postConstruct nor setOwner is called, so the
        // operation is returned without an owner set here.
        DownloadAndParseArticlesJsonOperation operation = new DownloadAndParseArticlesJsonOperation();
        _applicationGraph.inject(operation);
        return operation;
    }


    /*
     * Miscellaneous operations
     */


    public CollectionSharedResourceUpdateCheckOperationBucket createCollectionSharedResourceUpdateCheckOperationBucket(Collection collection) {
        // Receives this factory and the shared resource helper, the same collaborators as the
        // single check below. The owner is set through the one-argument form.
        CollectionSharedResourceUpdateCheckOperationBucket operation = new CollectionSharedResourceUpdateCheckOperationBucket(collection, this, _sharedResourceUtils);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection);
        return operation;
    }


    public CollectionSharedResourceUpdateCheckOperation createCollectionSharedResourceUpdateCheckOperation(Collection collection) {
        // Same wiring as the bucket above, but it returns the single check operation.
        CollectionSharedResourceUpdateCheckOperation operation = new CollectionSharedResourceUpdateCheckOperation(collection, this, _sharedResourceUtils);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection);
        return operation;
    }


    public SharedResourceUpdateCheckOperation createSharedResourceUpdateCheckOperation(UnversionedReference<SharedResource> unversionedReference, Collection parentCollection) {
        // The reference is the owner, set through the one-argument form. The other update checks
        // built from references above pass true instead.
        SharedResourceUpdateCheckOperation operation = new SharedResourceUpdateCheckOperation(unversionedReference, parentCollection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(unversionedReference);
        return operation;
    }

}
