/*
 * Downloads the files of one shared resource. doWork first reads the manifest.json already in the
 * resource's root, then hands over to the file-list download base class. The startDownloads
 * override turns each manifest entry into a delivery URL. It starts a download into the temp root
 * with the root as destination. After the base work returns, the CONTENT part is marked and
 * persisted. Progress is counted per file through FileCountProgress. The manifest is held in a
 * field between doWork and startDownloads.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.articlemodel.parser.ManifestJsonReader;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadManager;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadTask;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentManifestDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.Resource;
import br.com.normerio.revboaformanoandroid3.operation.FileListDownloadOperation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils;
import br.com.normerio.revboaformanoandroid3.utils.FileUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Downloads every file the manifest.json in a shared resource's root lists, then records the
 * resource's CONTENT as on disk. Files already in root are kept.
 */
public class SharedResourceDownloadOperation extends FileListDownloadOperation {

    private final SharedResource _sharedResource;
    private final SettingsService _settingsService;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;

    /**
     * Null until doWork reads the manifest. startDownloads dereferences its resources map, so it
     * relies on doWork having filled this first.
     */
    private DynamicContentManifestDescriptor _manifest = null;

    /**
     * The executor and the database utilities are not needed.
     *
     * @throws IOException when the temp root cannot be created
     */
    public SharedResourceDownloadOperation(SharedResource sharedResource, DownloadTaskProgressListener progressListener,
            DpsDownloadManager downloadManager, BackgroundExecutor executor, ThreadUtils threadUtils,
            SettingsService settingsService, DatabaseUtils databaseUtils, FileUtils fileUtils,
            StreamFactory streamFactory, ManifestJsonReader manifestJsonReader) throws IOException {
        super(true, progressListener, downloadManager, threadUtils);
        _sharedResource = sharedResource;
        _settingsService = settingsService;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;
        // The temp root is made while the operation is built, so a failure there stops
        // construction before any run.
        createTempRoot(sharedResource.getTempRoot());
    }

    @Override
    protected void doWork() throws Throwable {
        checkForInterruption();
        // The manifest must be read before super.doWork() because startDownloads uses _manifest. A
        // missing or unreadable manifest.json throws here, before any download starts.
        _manifest = SharedResourceJsonParseOperation.readManifestJson(_sharedResource.getRoot(), _fileUtils, _streamFactory, _manifestJsonReader);

        super.doWork();

        // CONTENT is marked only when super.doWork() returns normally. A thrown failure leaves the
        // part unset, so the list and bucket that check CONTENT will run this resource again.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.CONTENT);
        _sharedResource.persist();
    }

    @Override
    protected void startDownloads() throws Exception {
        String manifestHref = _sharedResource.getManifestHref();
        // When the manifest href is present, it is the base that entry hrefs resolve against.
        // Otherwise a base is derived from the content href.
        String baseHref = manifestHref != null ? manifestHref : getBaseHref(_sharedResource.getContentHref());
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning download of %d files of shared resource %s",
                _manifest.resources.size(), _sharedResource.getId());

        // There is one download per manifest entry. For example, a manifest with 3 entries starts
        // 3 downloads. Each gets its entry's md5 and a path relative to baseHref under both roots.
        for (Resource resource : _manifest.resources.values()) {
            String href = resolveHref(baseHref, resource.href);
            String url = _settingsService.createDeliveryUrl(href);
            // A missing delivery URL for any entry stops the loop with an exception. Downloads
            // already started for earlier entries are not cancelled here.
            if (url == null) {
                throw new IllegalStateException("No delivery url for " + href);
            }
            prepareAndStartDownload(url, _sharedResource.getTempRoot(), _sharedResource.getRoot(),
                    getRelativePath(baseHref, href), resource.md5, false, _sharedResource, null, false);
        }
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        return new FileCountProgress(pendingDownloads);
    }

    @Override
    protected void onOperationSuccess() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful download of shared resource %s", _sharedResource.getId());
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed download of shared resource %s", _sharedResource.getId());
    }

    @Override
    public String getThreadDescription() {
        return _sharedResource.getId();
    }
}
