/*
 * Runs the file stage of one content download. doWork requires the manifest to be already loaded
 * on the content, and lets the inherited file-list download fetch every resource through
 * startDownloads. For non-HTML content it then reads folio.xml or article.xml into a Folio. Only
 * after all of this does it mark the content part as downloaded, persist it and update the
 * purgeable size. The download paths and the index file path are made relative to the same base
 * href, so the parser opens the copy that was downloaded.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.articlemodel.Folio;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.ArticleXmlReader;
import br.com.normerio.revboaformanoandroid3.articlemodel.parser.FolioXmlReader;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.ArticleViewUtils;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadManager;
import br.com.normerio.revboaformanoandroid3.downloadmanager.DpsDownloadTask;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentManifestDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.Resource;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;
import br.com.normerio.revboaformanoandroid3.utils.FileUtils;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * Downloads every file the parsed manifest lists into the content's root, then reads the page
 * structure of a non-HTML article (folio.xml or article.xml) into a Folio on the content.
 */
public class DynamicContentDownloadAndParseOperation extends AbstractDynamicContentDownloadOperation {

    @Inject PurgeManager _purgeManager;

    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ArticleXmlReader _articleXmlReader;
    private final FolioXmlReader _folioXmlReader;
    private final ArticleViewUtils _articleViewUtils;

    /**
     * Volatile because it may be set from a different thread than the one running doWork. It is
     * read per file in startDownloads, so a change reaches only files not yet queued.
     */
    private volatile boolean _lowPriority = false;
    /**
     * Loaded in doWork and read by startDownloads and parseFolio.
     */
    private DynamicContentManifestDescriptor _manifest = null;

    public DynamicContentDownloadAndParseOperation(DynamicContent dynamicContent, Collection parentCollection,
            DownloadTaskProgressListener progressListener, DpsDownloadManager downloadManager, ThreadUtils threadUtils,
            SettingsService settingsService, FileUtils fileUtils, StreamFactory streamFactory,
            ArticleXmlReader articleXmlReader, FolioXmlReader folioXmlReader, ArticleViewUtils articleViewUtils)
            throws IOException {
        super(dynamicContent, parentCollection, progressListener, downloadManager, threadUtils, null, settingsService, true);
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _articleXmlReader = articleXmlReader;
        _folioXmlReader = folioXmlReader;
        _articleViewUtils = articleViewUtils;
    }

    /**
     * Background downloads (pinning, prefetch) let the files of opened content go first.
     */
    public void setLowPriority(boolean lowPriority) {
        _lowPriority = lowPriority;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Download: %s", DpsLog.getName(_dynamicContent));
        // Interruption is checked before the manifest and again after the files, so an interrupted
        // operation stops between stages.
        checkForInterruption();

        _manifest = _dynamicContent.getManifest();
        // The manifest comes from an earlier parse step; without it there is nothing to download.
        if (_manifest == null) {
            throw new IllegalStateException("Missing manifest for " + _dynamicContentId + ". Was the manifest parsed?");
        }

        super.doWork();

        checkForInterruption();
        // HTML content has no folio to read, so only its files are needed.
        if (!_articleViewUtils.isHtmlArticle(_dynamicContent)) {
            parseFolio();
        }

        // The downloaded mark comes last, so a failure in the files or the parse leaves the
        // content not marked.
        _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.CONTENT);
        _dynamicContent.persist();
        // Updated once the content is stored as downloaded.
        _purgeManager.updatePurgeableSize(_dynamicContent);

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Download Done: %s", DpsLog.getName(_dynamicContent));
    }

    @Override
    protected void startDownloads() throws Exception {
        // One base serves every file, and parseFolio uses the same base to find the index.
        String baseHref = getContentBaseHref();
        File tempRoot = _dynamicContent.getTempRoot();
        File root = _dynamicContent.getRoot();
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Beginning download of %d files for %s %s",
                _manifest.resources.size(), _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));

        for (Resource resource : _manifest.resources.values()) {
            // Each resource href is resolved against the base and turned into a delivery URL. A
            // missing URL fails the whole operation before any further files are queued.
            String href = resolveHref(baseHref, resource.href);
            String url = _settingsService.createDeliveryUrl(href);
            if (url == null) {
                throw new IllegalStateException("No delivery url for " + href);
            }
            // The file goes to the temp root first and ends under root at its path relative to the
            // base. The MD5 from the manifest is passed along with it.
            prepareAndStartDownload(url, tempRoot, root, getRelativePath(baseHref, href), resource.md5, false,
                    _dynamicContent, _parentCollection, _lowPriority);
        }
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        return new FileCountProgress(pendingDownloads);
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, "Failed content download for %s: %s",
                _dynamicContent.getClass().getSimpleName(), _dynamicContentId);
    }

    /**
     * The manifest href, or the folder of the manifest.json.
     */
    private String getContentBaseHref() {
        // An XML manifest's href is the base when present; otherwise getBaseHref derives the base
        // from the content href.
        String manifestHref = _dynamicContent.getManifestHref();
        return manifestHref != null ? manifestHref : getBaseHref(_dynamicContent.getContentHref());
    }

    private void parseFolio() throws Throwable {
        String indexType = _manifest.indexType;
        boolean isFolio = DynamicContentManifestDescriptor.INDEX_TYPE_FOLIO.equals(indexType);
        // Only a folio or article index with an href can be read; anything else is an error, not a
        // silent skip.
        if ((!isFolio && !DynamicContentManifestDescriptor.INDEX_TYPE_ARTICLE.equals(indexType)) || _manifest.indexHref == null) {
            throw new IllegalStateException("Unexpected index " + indexType + " " + _manifest.indexHref + " for " + _dynamicContentId);
        }

        File root = _dynamicContent.getRoot();
        String baseHref = getContentBaseHref();
        // The index path is built the same way as the download paths, so it points at the file
        // startDownloads saved under root.
        File indexFile = _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar
                + getRelativePath(baseHref, resolveHref(baseHref, _manifest.indexHref)));
        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Parsing %s of %s", indexFile, DpsLog.getName(_dynamicContent));

        Folio folio;
        InputStream in = _streamFactory.createFileInputStream(indexFile);
        try {
            // folio.xml and article.xml use different readers, and both are given root for the
            // page files.
            folio = isFolio ? _folioXmlReader.readFolioXml(in, root) : _articleXmlReader.readArticleXml(in, root);
        } finally {
            in.close();
        }
        _dynamicContent.setFolio(_key, this, folio);
    }
}
