/*
 * Pins a collection's browse page. doWork blocks the collection's purge persistently, marks the
 * download as initiated, runs the inherited download work, then marks the browse page downloaded
 * and has the purge manager measure the collection again. startDownloads overrides the inherited
 * hook and queues the thumbnails. Each thumbnail href is fetched once, through a delivery URL,
 * into thumbnails/ under the collection's roots. No progress is published here.
 */
package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadManager;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadTask;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.FileListDownloadOperation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;
import br.com.normerio.revboaformanoandroid3.signal.collection.ISignalingPagedChunk;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Downloads the thumbnails of a pinned collection and of its viewable elements into
 * thumbnails/ under the collection's root, and blocks the collection's purge until it is unpinned.
 */
public class PinCollectionBrowsePageOperation extends FileListDownloadOperation {

    /**
     * The folder name that every thumbnail path starts with.
     */
    static final String THUMBNAILS_FOLDER = "thumbnails";

    @Inject
    PurgeManager _purgeManager;

    private final FilteredCollection _collection;
    private final SettingsService _settingsService;

    public PinCollectionBrowsePageOperation(FilteredCollection collection, DownloadTaskProgressListener progressListener,
            DpsDownloadManager downloadManager, BackgroundExecutor executor, ThreadUtils threadUtils,
            SettingsService settingsService, DeviceUtils deviceUtils) throws IOException {
        super(true, progressListener, downloadManager, threadUtils);
        _collection = collection;
        _settingsService = settingsService;
        // The temp root is created in the constructor, so a failure to make it surfaces as
        // IOException before the operation can start.
        createTempRoot(collection.getTempRoot());
    }

    @Override
    protected void doWork() throws Throwable {
        // The collection blocks itself, persistently, so the block outlasts a restart until it is
        // unregistered; a purge of it running now is cancelled.
        _purgeManager.registerPurgeBlocker(_collection, _collection, true);
        // Marked and persisted before any download, so a pin that stops is seen as started but not
        // finished.
        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
        _collection.persist();

        // If this throws, the marks below are skipped and the collection stays at
        // DOWNLOAD_INITIATED.
        super.doWork();

        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.BROWSE_PAGE);
        _collection.persist();
        // Measured after the files have landed, which can set off a purge of other, unblocked
        // content.
        _purgeManager.updatePurgeableSize(_collection);
        DpsLog.v(DpsLogCategory.PINNING, "Browse page of collection %s downloaded", _collection.getId());
    }

    @Override
    protected void startDownloads() throws Exception {
        // Hrefs already queued in this run, shared by the collection and all its elements.
        Set<String> queued = new HashSet<String>();
        queueThumbnail(_collection, queued);
        for (ISignalingPagedChunk chunk : _collection.getChunks().getChunks()) {
            // Only viewable elements, so hidden content gets no thumbnail.
            for (CollectionElement element : chunk.getViewableElements()) {
                ContentElement<?> contentElement = element.getContentElement();
                if (contentElement != null) {
                    queueThumbnail(contentElement, queued);
                }
            }
        }
    }

    /**
     * The file keeps the href's path, so thumbnails of the same name in different folders do not meet.
     */
    private void queueThumbnail(ContentElement<?> contentElement, Set<String> queued) throws IOException, InterruptedException {
        String href = contentElement.getThumbnailHref();
        // Set.add returns false for a repeat, so elements that share one thumbnail download it
        // once; an element with no thumbnail is skipped.
        if (href == null || !queued.add(href)) {
            return;
        }
        // The delivery URL is built from the href; the temp root and the root are both passed, and
        // the relative path is thumbnails/ plus the href's path relative to "/".
        prepareAndStartDownload(_settingsService.createDeliveryUrl(href), _collection.getTempRoot(), _collection.getRoot(),
                THUMBNAILS_FOLDER + "/" + getRelativePath("/", href), null, false, contentElement, _collection, true);
    }

    /**
     * The pin reports progress by articles, so thumbnails publish none.
     */
    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        // Null for every call, whatever downloads are pending.
        return null;
    }

    @Override
    public String getThreadDescription() {
        // Threads of this operation are described by the collection id.
        return _collection.getId();
    }
}
