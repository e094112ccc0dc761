/*
 * Reads the manifest.json in a dynamic content's root through the shared reader in
 * SharedResourceJsonParseOperation. It stores the result on the content, marks MANIFEST_JSON as
 * downloaded and persists. The operation is cancelable and checks for cancellation between parsing
 * and writing. The collection element is used only in the log line and may be null.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.articlemodel.parser.ManifestJsonReader;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentManifestDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.utils.FileUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.StreamFactory;

/**
 * Parses the manifest.json that ManifestJsonDownloadOperation put in the content's root and
 * attaches it to the content. Nothing happens once a manifest is set.
 */
public class ManifestJsonParseOperation extends Operation<OperationProgress> {

    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;

    public ManifestJsonParseOperation(CollectionElement collectionElement, DynamicContent dynamicContent,
            FileUtils fileUtils, StreamFactory streamFactory, ManifestJsonReader manifestJsonReader) {
        super(true);
        _isCancelable = true;
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;
    }

    @Override
    protected void doWork() throws Throwable {
        // A content that already holds a manifest is left as is. Running again after a success
        // reads no file and neither re-marks nor persists anything.
        if (_dynamicContent.getManifest() != null) {
            return;
        }
        String basePath = _dynamicContent.getRoot().getAbsolutePath();
        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning manifest json parse for %s %s at path %s (element %s)",
                _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId(), basePath,
                _collectionElement != null ? _collectionElement.getId() : null);

        DynamicContentManifestDescriptor manifest = SharedResourceJsonParseOperation.readManifestJson(
                _dynamicContent.getRoot(), _fileUtils, _streamFactory, _manifestJsonReader);
        // The check sits after the parse and before any setter, so a cancelled run changes nothing
        // on the content.
        checkForInterruption();

        // The manifest is set before the MANIFEST_JSON part is marked. persist comes last, so the
        // state it saves includes both changes.
        _dynamicContent.setManifest(_key, this, manifest);
        _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.MANIFEST_JSON);
        _dynamicContent.persist();
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }
}
