/*
 * Fetches one shared resource's manifest.json. doWork first makes sure the resource has a content
 * href, calling fetchMetadata for a resource without one. It turns that href into a delivery URL
 * kept in _manifestJsonUrl and records DOWNLOAD_INITIATED. Then it lets the file-list base class
 * run startDownloads. That downloads the single file into the temp root, with the resource's root
 * and the name manifest.json as destination. The metadata request goes through the entitlement
 * helper with the parent collection. The parsed descriptor updates the resource before it is
 * persisted.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadManager;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadTask;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.FileListDownloadOperation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.DistributionException;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.inject.Inject;

import okhttp3.Response;

/**
 * Downloads the manifest.json of one shared resource into its root, after the resource's metadata
 * when it is still a shell. It reports no progress.
 */
public class SharedResourceJsonDownloadOperation extends FileListDownloadOperation {

    private final Collection _parentCollection;
    private final DynamicContent _dynamicContent;
    private final SharedResource _sharedResource;
    private final SettingsService _settingsService;

    @Inject EntitlementHelper _entitlementHelper;

    /**
     * Set in doWork and read in startDownloads. It stays null until doWork gets past its URL
     * check.
     */
    private String _manifestJsonUrl = null;

    /**
     * The executor is not needed: the file downloads on the DpsDownloadManager's pool.
     *
     * @throws IOException when the temp root cannot be created
     */
    public SharedResourceJsonDownloadOperation(Collection parentCollection, DynamicContent dynamicContent,
            SharedResource sharedResource, DpsDownloadManager downloadManager, ThreadUtils threadUtils,
            BackgroundExecutor executor, SettingsService settingsService) throws IOException {
        super(true, null, downloadManager, threadUtils);
        _parentCollection = parentCollection;
        _dynamicContent = dynamicContent;
        _sharedResource = sharedResource;
        _settingsService = settingsService;
        createTempRoot(sharedResource.getTempRoot());
    }

    @Override
    protected void doWork() throws Throwable {
        checkForInterruption();

        // A null content href sends the resource through fetchMetadata. The href is read again
        // afterwards, so a metadata answer without a content href ends in the exception below.
        if (_sharedResource.getContentHref() == null) {
            fetchMetadata();
            checkForInterruption();
        }

        _manifestJsonUrl = _settingsService.createDeliveryUrl(_sharedResource.getContentHref());
        if (_manifestJsonUrl == null) {
            throw new IllegalStateException("Missing manifest json url of " + _sharedResource.getId()
                    + ". Was a shared resource refresh performed?");
        }

        // DOWNLOAD_INITIATED is persisted before the download starts, so it is on record even if
        // the download then fails.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.DOWNLOAD_INITIATED);
        _sharedResource.persist();

        super.doWork();
    }

    /**
     * A shell shared resource gets its metadata first, since its entity JSON names the manifest.
     */
    private void fetchMetadata() throws Exception {
        String url = _settingsService.createDeliveryUrl(_sharedResource.getSelfHref());
        if (url == null) {
            throw new IllegalStateException("Missing metadata url of shared resource " + _sharedResource.getId());
        }
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Fetching the metadata of shared resource %s", _sharedResource.getId());

        EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performBasicHttpRequest(url, _sharedResource,
                _parentCollection, null);
        Response response = tokenResponse.response;
        try {
            // Any status outside 200 to 299, or a missing body, ends the fetch as a
            // DistributionException carrying the request URL and status. For example, a 404 answer
            // puts 404 in both the message and the code.
            if (!response.isSuccessful() || response.body() == null) {
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Shared resource metadata answered "
                        + response.code(), null, tokenResponse.requestUrl, response.code());
            }
            EntityDescriptor descriptor = _sharedResource.jsonToDescriptor(response.body().byteStream());
            // The descriptor updates the resource before the Last-Modified header is stored. If
            // the answer has no such header, okhttp's header() gives null, and null is stored.
            _sharedResource.updateWith(_key, this, descriptor, false);
            _sharedResource.setLastModified(_key, response.header("Last-Modified"));
        } finally {
            // The response is closed whether parsing succeeds or throws. persist below runs only
            // after a successful parse.
            response.close();
        }
        _sharedResource.persist();
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json download of shared resource %s for %s",
                _sharedResource.getId(), DpsLog.getName(_dynamicContent));
        // Only one file is started here and no md5 is passed. The parent collection is passed
        // here, whereas the file downloads in SharedResourceDownloadOperation pass null in that
        // place.
        prepareAndStartDownload(_manifestJsonUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(),
                "manifest.json", null, true, _sharedResource, _parentCollection, false);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        return null;
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed manifest json download of shared resource %s", _sharedResource.getId());
    }

    @Override
    public String getThreadDescription() {
        return _sharedResource.getId();
    }
}
