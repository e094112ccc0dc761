/*
 * Fetches the product ids of one article from the delivery service and stores them on the article.
 * doWork builds the URL from the article's product ids href. It requests that URL through the
 * entitlement helper, passing the publication's current version and the product ids MIME type,
 * then checks the status and content type. A bad response is logged, reported to the logging
 * service as an article update error with the HTTP code, and raised as an IOException. A good one
 * is parsed into an ArticleDescriptor holding only productIds and applied with updateWith. The
 * response body is closed in every case.
 */
package br.com.normerio.revboaformanoandroid3.operation.download;

import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper;
import br.com.normerio.revboaformanoandroid3.logging.LoggingService;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.vo.ArticleDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.VersionedEntityMimeTypes;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;
import br.com.normerio.revboaformanoandroid3.utils.HttpUtils;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class RefreshProductIdsOperation extends Operation< OperationProgress >
{

    /**
     * Filled by the members injector after construction; doWork uses all five, so it must not run
     * before injection.
     */
    @Inject SettingsService _settingsService;
    @Inject HttpUtils _httpUtils;
    @Inject LoggingService _loggingService;
    @Inject EntityDeliveryServiceParser _entityParser;
    @Inject EntitlementHelper _entitlementHelper;

    private final Article _article;

    public RefreshProductIdsOperation( Article article )
    {
        super( true );

        _article = article;
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Falls back to the id when the article has no name.
        DpsLog.i( DpsLogCategory.PERFORMANCE, "Refresh ProductIds: %s", _article.getName() != null ? _article.getName() : _article.getId() );

        String url = _settingsService.createDeliveryUrl( _article.getProductIdsHref() );
        EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(
                url, _article.getPublication().getCurrent(), VersionedEntityMimeTypes.PRODUCT_IDS );
        // Taken before the try so the finally can close it whichever branch runs.
        ResponseBody body = tokenResponse.response.body();

        try
        {
            // Either a non-success status or an unexpected content type sends the response down
            // the error path.
            if( !tokenResponse.response.isSuccessful() ||
                    !_httpUtils.isContentTypeValid( tokenResponse.response, VersionedEntityMimeTypes.PRODUCT_IDS ) )
            {
                String responseCode = Integer.toString( tokenResponse.response.code() );
                DpsLog.e( DpsLogCategory.DELIVERY, "Invalid product ids response" + tokenResponse.response.code() );

                LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
                clientEventPayload.httpStatusCode = responseCode;
                clientEventPayload.message = "Invalid product ids response";

                _loggingService.createLogBuilder().setEntityId( _article.getId() )
                        .setClientEvent( LoggingService.ClientEvent.ArticleUpdateError )
                        .setClientEventErrorType( LoggingService.ClientEventErrorType.unexpectedResponse )
                        .setPayload( clientEventPayload ).send();

                // The body text becomes the exception message; the finally still closes the body
                // afterwards.
                throw new IOException( body.string() );
            }
            else
            {
                ArticleDescriptor articleDescriptor = new ArticleDescriptor();
                articleDescriptor.productIds = _entityParser.parseProductIds( body.byteStream() );
                // The descriptor carries only productIds when it is applied to the article.
                _article.updateWith( _key, this, articleDescriptor, false );
            }
        }
        finally
        {
            // The body may be null, so close is guarded.
            if( body != null )
            {
                body.close();
            }
        }

        DpsLog.i( DpsLogCategory.PERFORMANCE, "Refresh ProductIds Done: %s", _article.getName() != null ? _article.getName() : _article.getId() );
    }
}
