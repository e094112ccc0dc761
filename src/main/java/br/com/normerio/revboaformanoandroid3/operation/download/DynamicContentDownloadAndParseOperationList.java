/*
 * Builds the steps of one content download as an ordered list. It downloads and parses the XML
 * manifest when the content has a manifest href, downloads and parses manifest.json when it has
 * none, and then downloads the files. Each step's needsToPerformOperation reads the content's
 * current state, so steps already done are skipped. For example, with a manifest href, no manifest
 * loaded and MANIFEST_XML already downloaded, only the XML parse and the content step run. Every
 * submitted operation is started before it is returned.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.FileListDownloadOperation;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationList;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;

import java.io.File;

/**
 * Downloads and parses one dynamic content's manifest (xml or json), then its files. A silent list
 * is a background download that reports no progress.
 */
public class DynamicContentDownloadAndParseOperationList extends OperationList {

    private final DynamicContent _dynamicContent;
    private final CollectionElement _collectionElement;
    private final Collection _parentCollection;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
    private final boolean _silent;
    private final OperationFactory _operationFactory;

    public DynamicContentDownloadAndParseOperationList(DynamicContent dynamicContent, CollectionElement collectionElement,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean silent,
            OperationFactory operationFactory) {
        _dynamicContent = dynamicContent;
        _collectionElement = collectionElement;
        // Without an element there is no parent collection, and null is passed on to the manifest
        // and content operations.
        _parentCollection = collectionElement != null ? collectionElement.getCollection() : null;
        _progressListener = progressListener;
        _silent = silent;
        _operationFactory = operationFactory;
    }

    @Override
    protected OperationListItem[] getItems() {
        OperationListItem manifestXmlDownloadItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // The download is skipped once the manifest is loaded or the XML file is marked
                // downloaded.
                return _dynamicContent.getManifestHref() != null && _dynamicContent.getManifest() == null
                        && !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createManifestXmlDownload(_dynamicContent, _parentCollection);
                operation.start();
                return operation;
            }
        };

        OperationListItem manifestXmlParseItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Parsing is needed whenever no manifest is loaded, even if the download was
                // skipped.
                return _dynamicContent.getManifestHref() != null && _dynamicContent.getManifest() == null;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createManifestXmlParse(_dynamicContent);
                operation.start();
                return operation;
            }
        };

        OperationListItem manifestJsonDownloadItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // The manifest.json in root is the record: it only gets there complete.
                return _dynamicContent.getManifestHref() == null && _dynamicContent.getManifest() == null
                        && !new File(_dynamicContent.getRoot(), "manifest.json").isFile();
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createManifestJsonDownloadOperation(_dynamicContent, _parentCollection);
                operation.start();
                return operation;
            }
        };

        OperationListItem manifestJsonParseItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // This runs even when the json download was skipped because manifest.json was
                // already in root.
                return _dynamicContent.getManifestHref() == null && _dynamicContent.getManifest() == null;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                // The element goes only to the json parse; no other step here receives it.
                Operation<OperationProgress> operation = _operationFactory.createManifestJsonParseOperation(_collectionElement, _dynamicContent);
                operation.start();
                return operation;
            }
        };

        // Always performed: the page structure is kept in memory only.
        OperationListItem contentItem = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return true;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                DynamicContentDownloadAndParseOperation operation = _operationFactory.createDynamicContentDownloadAndParse(
                        _dynamicContent, _parentCollection, _progressListener);
                // A silent list downloads its files at low priority.
                operation.setLowPriority(_silent);
                operation.start();
                return operation;
            }
        };

        // The order matters: each parse follows its download, and the content step needs the
        // manifest that one of them loaded.
        return new OperationListItem[] { manifestXmlDownloadItem, manifestXmlParseItem, manifestJsonDownloadItem,
                manifestJsonParseItem, contentItem };
    }

    @Override
    protected void updateProgress(OperationProgress progress) {
        // Progress of a silent list is dropped here, before it reaches the base class.
        if (!_silent) {
            super.updateProgress(progress);
        }
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }
}
