/*
 * Shared base for file-list downloads that belong to one DynamicContent. It keeps the content, its
 * id, its parent collection and the settings for subclasses, and readies the content's temp root
 * when it is built. The downloading itself is left to FileListDownloadOperation, which subclasses
 * feed through their own download start.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadManager;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.operation.FileListDownloadOperation;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import java.io.IOException;

/**
 * Base of the downloads into one DynamicContent's folders: the files come through its temp root
 * and end up under its root. Subclasses set their URL in doWork before calling super.doWork().
 */
public abstract class AbstractDynamicContentDownloadOperation extends FileListDownloadOperation {

    protected final DynamicContent _dynamicContent;
    protected final String _dynamicContentId;
    protected final Collection _parentCollection;
    protected final SettingsService _settingsService;

    /**
     * The executor is not needed: the files download on the DpsDownloadManager's pool.
     *
     * @throws IOException when the temp root cannot be created
     */
    public AbstractDynamicContentDownloadOperation(DynamicContent dynamicContent, Collection parentCollection,
            DownloadTaskProgressListener progressListener, DpsDownloadManager downloadManager, ThreadUtils threadUtils,
            BackgroundExecutor executor, SettingsService settingsService, boolean isStateChanging) throws IOException {
        super(isStateChanging, progressListener, downloadManager, threadUtils);
        _dynamicContent = dynamicContent;
        // The id is read once here, so getThreadDescription returns the same label for the whole
        // life of the operation.
        _dynamicContentId = dynamicContent.getId();
        _parentCollection = parentCollection;
        _settingsService = settingsService;
        // This is done in the constructor so an operation is never built without its temp root; a
        // failure surfaces as the IOException of construction.
        createTempRoot(dynamicContent.getTempRoot());
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContentId;
    }
}
