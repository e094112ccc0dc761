/*
 * Parses a dynamic content item's downloaded manifest.xml into a DynamicContentManifestDescriptor
 * and attaches it to the item, doing nothing when a manifest is already set. Before attaching, an
 * item not yet installed tries to reuse files from its other stored versions. Each version that
 * has its manifest downloaded is held against purging, its resources are indexed by md5, and
 * FileUtils copies matching files into the new version. A failure with one version is logged, and
 * the loop moves on to the next. For HTML index manifests, every resource is also exposed as a
 * shared resource before setManifest is called.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.articlemodel.parser.DynamicContentManifestXmlReader;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentManifestDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.Resource;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.purge.PurgeManager;
import br.com.normerio.revboaformanoandroid3.utils.DatabaseUtils;
import br.com.normerio.revboaformanoandroid3.utils.FileUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ManifestXmlParseOperation extends Operation< OperationProgress >
{
    /**
     * The item whose manifest is parsed; it is also the destination for any files copied from
     * other versions.
     */
    private final DynamicContent _dynamicContent;
    private final FileUtils _fileUtils;
    private final DatabaseUtils _databaseUtils;
    private final StreamFactory _streamFactory;
    private final DynamicContentManifestXmlReader _dynamicContentManifestXmlReader;
    /**
     * Set by injection, not by the constructor, so it is null until the members injector has run;
     * doWork uses it whenever other versions exist.
     */
    @Inject PurgeManager _purgeManager;
    
    public ManifestXmlParseOperation( DynamicContent dynamicContent, FileUtils fileUtils,
                                  DatabaseUtils databaseUtils, StreamFactory streamFactory,
                                  DynamicContentManifestXmlReader dynamicContentManifestXmlReader )
    {
        super( true );

        // Marks the operation as cancelable through the flag inherited from Operation.
        _isCancelable = true;
        _dynamicContent = dynamicContent;
        _fileUtils = fileUtils;
        _databaseUtils = databaseUtils;
        _streamFactory = streamFactory;
        _dynamicContentManifestXmlReader = dynamicContentManifestXmlReader;
    }
    
    @Override
    public void doWork() throws Throwable
    {
        DpsLog.i( DpsLogCategory.PERFORMANCE, "Manifest Parse:%s", DpsLog.getName(_dynamicContent) );
        
        // A manifest already in memory means the parse was done, so the whole body is skipped and
        // not even the performance log is written.
        if( _dynamicContent.getManifest() == null )
        {
            String basePath = _dynamicContent.getRoot().getAbsolutePath();

            DpsLog.d( DpsLogCategory.CONTENT_PROCESSING, "Beginning manifest parse for %s %s at path %s",
                    _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId(), basePath );

            // The path is the item's root plus the fixed name manifest.xml, the same name and
            // directory the download operation targets.
            File manifestXmlFile = _fileUtils.createFile( basePath + File.separatorChar + "manifest.xml" );
            InputStream isManifestXml = _streamFactory.createFileInputStream( manifestXmlFile );
            DynamicContentManifestDescriptor manifest = _dynamicContentManifestXmlReader.readManifestXml( isManifestXml );

            // Copying only happens for items not yet installed; installed ones go straight to the
            // HTML index check and setManifest.
            if( !_dynamicContent.isInstalled() )
            {
                // try to copy over files from a previous version if available
                Collection<Resource> resources = manifest.resources.values();
                List< DynamicContent > otherDynamicContents =
                        _databaseUtils.getOtherVersionDynamicContent( _dynamicContent );
                if( !otherDynamicContents.isEmpty() )
                {
                    DpsLog.d( DpsLogCategory.CONTENT_PROCESSING,
                            "Found %d other versions of the dynamicContent to copy files from: %s",
                            otherDynamicContents.size(),
                            _dynamicContent.getId() );

                    boolean wasFileCopied = false;
                    // One less than the manifest href length, passed to the copy as the
                    // destination trim; for an href of 20 characters the value is 19. The source
                    // trim is computed the same way for each other version.
                    int hrefDestinationFrontTrim = _dynamicContent.getManifestHref().length() - 1;
                    for( DynamicContent otherDynamicContent : otherDynamicContents )
                    {
                        // Registered before the try so the finally always releases it, including
                        // when the version is skipped by continue or the copy throws.
                        _purgeManager.registerPurgeBlocker( otherDynamicContent, this, false );
                        try
                        {
                            // Versions without a downloaded manifest are skipped; the finally
                            // block still unregisters their purge blocker.
                            if( !otherDynamicContent.isDownloaded( DynamicContent.DownloadPart.MANIFEST_XML ) )
                            {
                                continue;
                            }

                            DpsLog.v( DpsLogCategory.CONTENT_PROCESSING, "Other dynamicContent version %s has " +
                                    "something downloaded. Checking for files to copy to new version. %s",
                                    otherDynamicContent.getLocalStorageId(),
                                    _dynamicContent.getLocalStorageId() );
                            DynamicContentManifestDescriptor priorDescriptor = otherDynamicContent.getManifest();
                            // When the other version has no manifest in memory, its manifest.xml
                            // is read with the same reader.
                            if( priorDescriptor == null )
                            {
                                String otherBasePath = otherDynamicContent.getRoot().getAbsolutePath();
                                DpsLog.d( DpsLogCategory.CONTENT_PROCESSING, "Beginning manifest json parse of old " +
                                                "other version dynamicContent \"%s\" at path \"%s\"",
                                        otherDynamicContent.getId(), otherBasePath );

                                File otherManifestXmlFile = _fileUtils.createFile( otherBasePath + File.separatorChar
                                        + "manifest.xml" );
                                InputStream isOtherManifestXml = _streamFactory.createFileInputStream( otherManifestXmlFile );
                                priorDescriptor = _dynamicContentManifestXmlReader.readManifestXml( isOtherManifestXml );
                            }

                            HashMap< String, Resource > priorResourceMap = new HashMap<String, Resource>();
                            for( Resource priorResource : priorDescriptor.resources.values() )
                            {
                                // Keyed by md5, so resources sharing a checksum collapse to the
                                // last one seen; this map pairs resources by checksum rather than
                                // by path.
                                priorResourceMap.put( priorResource.md5, priorResource );
                            }
                            int hrefSourceFrontTrim = otherDynamicContent.getManifestHref().length() - 1;
                            // The |= keeps wasFileCopied true once any version reports a copy,
                            // even if later versions copy nothing or fail.
                            wasFileCopied |= _fileUtils.copyMatchingResourcesBetweenPurgeables(
                                    otherDynamicContent, priorResourceMap, hrefSourceFrontTrim,
                                    _dynamicContent, resources,  hrefDestinationFrontTrim );
                        }
                        catch( Exception e )
                        {
                            // An error with one version, including a failed read of its manifest,
                            // is logged, and the loop continues with the next version.
                            DpsLog.e( DpsLogCategory.CONTENT_PROCESSING, e, "Failed to copy files from dynamicContent \"%s\"",
                                    otherDynamicContent.getId() );
                        }
                        finally
                        {
                            _purgeManager.unregisterPurgeBlocker( otherDynamicContent, this, false, false );
                        }
                    }
                    if( wasFileCopied )
                    {
                        // The stored size is recomputed only when at least one file was copied.
                        _purgeManager.updatePurgeableSize( _dynamicContent );
                    }
                }
                else
                {
                    DpsLog.d( DpsLogCategory.CONTENT_PROCESSING, "Couldn't find any other versions of " +
                            "the dynamicContent to copy files from: %s", _dynamicContent.getId() );
                }
            }

            if( manifest.isHtmlIndexType() )
            {
                Collection<Resource> resources = manifest.resources.values();
                // For HTML index manifests, the shared resources become an array of all resources,
                // in the map's iteration order.
                manifest.sharedResources = resources.toArray( new Resource[resources.size()] );
            }
            // Done last, after any copying, so the item only shows a manifest once files from
            // earlier versions are in place.
            _dynamicContent.setManifest( _key, this, manifest );

            DpsLog.d( DpsLogCategory.CONTENT_PROCESSING, "Completed manifest parse" +
                    " for %s %s at path %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId(), basePath );
            
            DpsLog.i( DpsLogCategory.PERFORMANCE, "Manifest Parse Done: %s", DpsLog.getName(_dynamicContent) );
        }
    }
    
    @Override
    public String getThreadDescription()
    {
        // Identifies the worker thread by the item's id.
        return _dynamicContent.getId();
    }
}
