/*
 * Downloads the manifest.xml of one dynamic content item, such as an article or a dynamic banner,
 * on top of AbstractDynamicContentDownloadOperation. doWork resolves the delivery URL from the
 * item's manifest href, marks the download as initiated and persists that before handing control
 * to the parent's doWork. startDownloads queues a single file named manifest.xml from that URL,
 * with the item's temp root as staging and its root as the final location. On success the item is
 * marked as having its manifest and persisted again. On failure, or when that persist fails, the
 * error is logged and reported to the logging service under an event chosen by the item's type.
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
import java.sql.SQLException;
import java.util.HashMap;

import javax.inject.Inject;

public class ManifestXmlDownloadOperation extends AbstractDynamicContentDownloadOperation
{
	@Inject ChromeCustomization _chromeCustomization;
	@Inject LoggingService _loggingService;
	
    /**
     * Null until doWork builds it; startDownloads reads it, so the download only has a URL once
     * doWork has set it.
     */
    private String _manifestXmlUrl = null;
    
    public ManifestXmlDownloadOperation( DynamicContent dynamicContent, Collection parentCollection, DpsDownloadManager dpsDownloadManager,
                                         ThreadUtils threadUtils, SettingsService settingsService ) throws IOException
    {
        super( dynamicContent, parentCollection, null, dpsDownloadManager, threadUtils, null, settingsService, true );
    }
    
    @Override
    public void doWork() throws Throwable
    {
        DpsLog.i( DpsLogCategory.PERFORMANCE, "Manifest Download: %s", DpsLog.getName(_dynamicContent) );
        
        // Checked before any state changes, so a cancelled operation leaves the item's download
        // state untouched.
        checkForInterruption();
        
        _manifestXmlUrl = _settingsService.createDeliveryUrl( _dynamicContent.getManifestHref() );
        // A null URL from createDeliveryUrl stops the operation before the item is marked as
        // initiated or anything is persisted.
        if( _manifestXmlUrl == null )
        {
            throw new IllegalStateException( "Missing manifest xml url. Was an article refresh operation performed?" );
        }
        
        // Recorded and persisted before super.doWork, so the stored state shows the attempt before
        // any download work begins.
        _dynamicContent.setDownloaded( _key, this, DynamicContent.DownloadPart.DOWNLOAD_INITIATED );
        
        _dynamicContent.persist();
        
        super.doWork();

        DpsLog.i( DpsLogCategory.PERFORMANCE, "Manifest Download Done: %s", DpsLog.getName(_dynamicContent) );
    }  
    
    @Override
    protected OperationProgress getOperationProgress( HashMap< File, DpsDownloadTask > pendingDownloads )
    {
        // Returns no progress snapshot for this download; updateProgress below likewise ignores
        // what it receives.
        return null;
    }

    @Override
    protected void updateProgress( OperationProgress operationProgress )
    {
    }

    @Override
    protected void startDownloads() throws Exception
    {
        DpsLog.d( DpsLogCategory.CONTENT_DOWNLOAD, "Beginning manifest xml download" +
                " for %s. name: %s, id: %s, local storage: %s", _dynamicContent.getClass().getSimpleName(),
                  DpsLog.getName(_dynamicContent), _dynamicContentId, _dynamicContent.getLocalStorageId() );
        
        // The file is staged in the temp root with getRoot as the final directory; the URL is the
        // field set in doWork.
        prepareAndStartDownload( _manifestXmlUrl, _dynamicContent.getTempRoot(), _dynamicContent.getRoot(),
                                 "manifest.xml", null, true, _dynamicContent, _parentCollection, false );
    }

    @Override
    protected void onOperationSuccess()
    {
        // Marks the MANIFEST_XML part done in memory first; if persisting then fails, the failure
        // is only logged and reported, and the success log below still runs.
        _dynamicContent.setDownloaded( _key, this, DynamicContent.DownloadPart.MANIFEST_XML );
        
        try
        {
            _dynamicContent.persist();
        }
        catch( SQLException e )
        {
            String errorMessage = "Failed to persist " + _dynamicContent.getClass().getSimpleName() + " changes";
            DpsLog.e( DpsLogCategory.CONTENT_DOWNLOAD, e, errorMessage );

            // Persist failures are reported as manifest errors, while onOperationFailure uses the
            // download-error events; any other content type is only logged locally.
            if( _dynamicContent instanceof Article )
            {
                _loggingService.createLogBuilder().setEntityId( _dynamicContentId )
                               .setClientEvent( LoggingService.ClientEvent.ArticleManifestError ).setMessage( errorMessage ).send();
            }
            else if( _dynamicContent instanceof DynamicBanner )
            {
                _loggingService.createLogBuilder().setEntityId( _dynamicContentId )
                               .setClientEvent( LoggingService.ClientEvent.DynamicBannerManifestError ).setMessage( errorMessage ).send();
            }
            else
            {
                DpsLog.e( DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",
                          _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent) );
            }
        }
        
        DpsLog.d( DpsLogCategory.CONTENT_DOWNLOAD, "Successful manifest xml download for %s: %s",
                  _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent) );
    }

    @Override
    protected void onOperationFailure()
    {
        // Logged as a warning locally and, for articles and dynamic banners, also sent as a
        // download-error event carrying the same message and the item's id.
        String errorMessage = "Failed manifest xml download for " + _dynamicContent.getClass().getSimpleName() + ": " + _dynamicContentId;
        DpsLog.w( DpsLogCategory.CONTENT_DOWNLOAD, errorMessage );
        
        if( _dynamicContent instanceof Article )
        {
            _loggingService.createLogBuilder().setEntityId( _dynamicContentId )
                           .setClientEvent( LoggingService.ClientEvent.ArticleDownloadError ).setMessage( errorMessage ).send();
        }
        else if( _dynamicContent instanceof DynamicBanner )
        {
            _loggingService.createLogBuilder().setEntityId( _dynamicContentId )
                           .setClientEvent( LoggingService.ClientEvent.DynamicBannerDownloadError ).setMessage( errorMessage ).send();
        }
        else
        {
            DpsLog.e( DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",
                      _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent) );
        }
    }
}
