/*
 * Parses the manifest.json in a shared resource's root, logs how many files it lists, and marks
 * MANIFEST_JSON as done. The parsed result is not stored. The static readManifestJson is shared by
 * the manifest operations in this package. It opens root/manifest.json through the given file and
 * stream factories and hands the stream to the reader.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.articlemodel.parser.ManifestJsonReader;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentManifestDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.utils.FileUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;

/**
 * Checks that the manifest.json downloaded into a shared resource's root parses, and records
 * MANIFEST_JSON. SharedResourceDownloadOperation reads it again for the file list.
 */
public class SharedResourceJsonParseOperation extends Operation<OperationProgress> {

    private final SharedResource _sharedResource;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;

    public SharedResourceJsonParseOperation(SharedResource sharedResource, FileUtils fileUtils,
            StreamFactory streamFactory, ManifestJsonReader manifestJsonReader) {
        super(true);
        _isCancelable = true;
        _sharedResource = sharedResource;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;
    }

    @Override
    protected void doWork() throws Throwable {
        DynamicContentManifestDescriptor manifest = readManifestJson(_sharedResource.getRoot(), _fileUtils, _streamFactory, _manifestJsonReader);
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Shared resource %s lists %d files",
                _sharedResource.getId(), manifest.resources.size());
        // Cancellation is checked after the parse and before the part is marked, so a cancelled
        // run leaves MANIFEST_JSON unset.
        checkForInterruption();

        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.MANIFEST_JSON);
        _sharedResource.persist();
    }

    /**
     * Reads the manifest.json in root.
     */
    static DynamicContentManifestDescriptor readManifestJson(File root, FileUtils fileUtils,
            StreamFactory streamFactory, ManifestJsonReader manifestJsonReader) throws Exception {
        // The path is root, then the platform separator, then manifest.json. For example, a root
        // of /data/sr1 gives /data/sr1/manifest.json on Android.
        File manifestJsonFile = fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + "manifest.json");
        InputStream in = streamFactory.createFileInputStream(manifestJsonFile);
        try {
            return manifestJsonReader.readManifestJson(in);
        } finally {
            in.close();
        }
    }

    @Override
    public String getThreadDescription() {
        return _sharedResource.getId();
    }
}
