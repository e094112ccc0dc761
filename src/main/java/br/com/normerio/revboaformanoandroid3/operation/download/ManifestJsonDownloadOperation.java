/*
 * Downloads the manifest.json of one dynamic content item into its root folder, first staging it
 * under the item's temp root. doWork builds the delivery URL from the content href and fails fast
 * when none can be built. It then hands control to the inherited download flow, which calls
 * startDownloads for the single file. Success and failure are written to the local debug log. A
 * failure for an Article or a DynamicBanner is also sent as a client event through LoggingService.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadManager;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadTask;
import br.com.normerio.revboaformanoandroid3.logging.LoggingService;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.DynamicBanner;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.inject.Inject;

public class ManifestJsonDownloadOperation extends AbstractDynamicContentDownloadOperation {

    @Inject LoggingService _loggingService;
    @Inject ChromeCustomization _chromeCustomization;

    /**
     * Stays null until doWork builds it; startDownloads reads it, so doWork must run first.
     */
    private String _manifestJsonUrl = null;

    public ManifestJsonDownloadOperation(DynamicContent dynamicContent, Collection parentCollection,
            DpsDownloadManager downloadManager,
            ThreadUtils threadUtils, SettingsService settingsService) throws IOException {
        // Passes null for two of the base-class collaborators and false for its flag, since this
        // operation fetches one file and reports no progress.
        super(dynamicContent, parentCollection, null, downloadManager, threadUtils, null,
                settingsService, false);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        // Reports no progress object for the pending download, whatever the map holds.
        return null;
    }

    @Override
    public void doWork() throws Throwable {
        // Checks for interruption before building the URL or starting any download.
        checkForInterruption();

        // A null URL means the content has no usable href yet, so the download stops here with an
        // IllegalStateException.
        _manifestJsonUrl = _settingsService.createDeliveryUrl(_dynamicContent.getContentHref());
        if (_manifestJsonUrl == null) {
            throw new IllegalStateException("Missing manifest json url. Was a content refresh operation performed?");
        }

        // The base-class flow runs only after _manifestJsonUrl has been set, because
        // startDownloads depends on it.
        super.doWork();
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json download for %s", _dynamicContentId);
        // Only one file is requested, named manifest.json, staged under getTempRoot with getRoot
        // as its final folder.
        prepareAndStartDownload(_manifestJsonUrl, _dynamicContent.getTempRoot(), _dynamicContent.getRoot(),
                "manifest.json", null, true, _dynamicContent,  _parentCollection, false);
    }

    @Override
    protected void onOperationSuccess() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful manifest json download for %s", _dynamicContentId);
    }

    @Override
    protected void onOperationFailure() {

        String errorMessage = "Failed manifest json download for " + _dynamicContentId;
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, errorMessage);

        // For example, a failed Article download is sent as ArticleDownloadError and a failed
        // DynamicBanner as DynamicBannerDownloadError. Any other type sends no client event and
        // only logs an error naming its class.
        if (_dynamicContent instanceof Article) {
            _loggingService.createLogBuilder().setEntityId(_dynamicContentId).setClientEvent(LoggingService.ClientEvent.ArticleDownloadError).setMessage(errorMessage).send();

        } else if (_dynamicContent instanceof DynamicBanner) {
            _loggingService.createLogBuilder().setEntityId(_dynamicContentId).setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError).setMessage(errorMessage).send();

        } else {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, "Unexpected DynamicContent type: %s for: %s",
                    _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
        }
    }
}
