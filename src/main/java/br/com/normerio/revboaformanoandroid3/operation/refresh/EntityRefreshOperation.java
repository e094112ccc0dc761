/*
 * Fetches an entity's current metadata from the delivery service and applies it to the local
 * model. doWork builds the delivery URL from the entity's href and requests it through the
 * entitlement helper with the entity's versioned mime type. It then checks status and content
 * type, parses the body into a descriptor, stamps edge auth data on it and calls the
 * processDependencies hook that subclasses override. A descriptor that differs from the entity
 * becomes a new persisted entity linked as latest; otherwise the existing entity is updated in
 * place and persisted.
 */
package br.com.normerio.revboaformanoandroid3.operation.refresh;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper;
import br.com.normerio.revboaformanoandroid3.logging.LoggingService;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.Entity;
import br.com.normerio.revboaformanoandroid3.model.Publication;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.VersionedEntityMimeTypes;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.DistributionException;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;
import br.com.normerio.revboaformanoandroid3.utils.HttpUtils;
import br.com.normerio.revboaformanoandroid3.utils.PerformanceLogger;

import javax.inject.Inject;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class EntityRefreshOperation extends Operation<OperationProgress> {

    @Inject
    HttpUtils _httpUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    LoggingService _loggingService;
    @Inject
    VersionedEntityMimeTypes _versionedMimeTypes;
    @Inject
    EntitlementHelper _entitlementHelper;
    @Inject
    EntityDeliveryServiceParser _entityParser;

    /**
     * The entity being refreshed, read for hrefs and ids and, when the response matches it,
     * updated and persisted in place.
     */
    private final Entity _entity;

    public EntityRefreshOperation(Entity entity) {
        super(true);
        _entity = entity;
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Started: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Started: %s", DpsLog.getName(_entity));

        // Timing markers are recorded only in performance mode; the start and end keys must match,
        // so both are built from the same category, label, entity id and id.
        if (MainApplication.isPerformance()) {
            if (_entity instanceof Publication) {
                PerformanceLogger.startTimeStamp("PUBLICATION", "Publication Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            } else {
                PerformanceLogger.startTimeStamp("ENTITY_REQUEST", "Entity Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            }
        }

        String href = _entity.getSelfHref();
        String latestHref = _entity.getLatestVersionHref();
        // Collections follow their latest-version href when one exists, so the refresh fetches the
        // newest version; other entities always use their self href.
        if (_entity instanceof Collection && latestHref != null) {
            href = latestHref;
        }

        // Taken before the request so the edge auth expiration can be converted against when the
        // request was sent, together with the response Date header.
        long requestTimestampMillis = System.currentTimeMillis();

        String url = _settingsService.createDeliveryUrl(href);
        String mimeType = _versionedMimeTypes.getMimeType(_entity);

        EntitlementHelper.TokenResponse tokenResp = _entitlementHelper.performMetadataHttpRequest(url, _entity, mimeType);

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Response: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Response: %s", DpsLog.getName(_entity));

        if (MainApplication.isPerformance()) {
            if (_entity instanceof Publication) {
                PerformanceLogger.endTimeStamp("PUBLICATION", "Publication Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            } else {
                PerformanceLogger.endTimeStamp("ENTITY_REQUEST", "Entity Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            }
        }

        // The body is closed in the finally block on every path, including when a bad response is
        // thrown.
        ResponseBody body = tokenResp.response.body();
        try {
            // A non-success status or a content type that doesn't match the requested mime type is
            // reported as a bad response and never parsed.
            if (!tokenResp.response.isSuccessful() || !_httpUtils.isContentTypeValid(tokenResp.response, mimeType)) {
                throw createDistributionException(tokenResp.requestUrl, tokenResp.response);
            }

            EntityDescriptor desc = _entity.jsonToDescriptor(body.byteStream());
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done Parsing: %s", DpsLog.getName(_entity));
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Parsed: %s", DpsLog.getName(_entity));

            // A null descriptor skips every model change, and the refresh still logs as done.
            if (desc != null) {
                desc.edgeAuthToken = tokenResp.response.header("x-dps-edgeauth-token");
                String expiresAt = tokenResp.response.header("x-dps-edgeauth-expires-at");
                // The expires-at header is parsed as a long; a non-numeric value makes
                // Long.valueOf throw and the refresh fails.
                desc.edgeAuthTokenExpiration = expiresAt != null ? Long.valueOf(expiresAt) : null;
                desc.edgeAuthTokenScope = tokenResp.response.header("x-dps-edgeauth-scope");

                _entityParser.convertEdgeAuthTokenExpirationToTimestampAndDuration(desc, requestTimestampMillis, _httpUtils.getMillisecondsFromDateHeader(tokenResp.response));

                // Subclasses get the descriptor before any model change and may modify it, which
                // then feeds the isSame check below; an exception here aborts with nothing
                // persisted.
                processDependencies(desc);

                // A descriptor that isn't the same as the entity is treated as a new version,
                // except for search collections, which are always updated in place even when the
                // descriptor changed.
                if (!_entity.isSame(desc) && (!(_entity instanceof Collection) || !((Collection) _entity).isSearch())) {
                    // Dynamic content may not turn into a different entity, so a mismatch is
                    // reported as a bad response.
                    if (desc instanceof DynamicContentDescriptor) {
                        throw createDistributionException(tokenResp.requestUrl, tokenResp.response);
                    }

                    Entity entity = _entityFactory.getOrCreateEntity(desc);
                    entity.persist();

                    // The reference is looked up by the entity id of the refreshed entity, not by
                    // the new entity.
                    UnversionedReference<Entity> reference = (UnversionedReference<Entity>) UnversionedReference.getDao().queryForId(_entity.getEntityId());

                    // A missing reference is created only for an unversioned result; for a
                    // versioned result with no reference, nothing gets linked.
                    if (reference == null && !entity.isVersioned()) {
                        reference = _entityFactory.getOrCreateUnversionedReference(_entity.getEntityId(), _entity);
                    }

                    if (reference != null) {
                        // Agora sempre atualizamos o reference com o mais recente, caso ele exista
                        reference.setLatest(entity);
                    }

                } else {
                    // update the model object
                    _entity.updateWith(_key, this, desc, false);
                    // updateWith merges the descriptor using the inherited _key first, so persist
                    // writes the merged state.
                    _entity.persist();
                }
            }
        } finally {
            if (body != null)
                body.close();
        }

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Done: %s", DpsLog.getName(_entity));

    }

    /**
     * Sends an UpdateError client event with the status code and response text, then returns an
     * exception carrying BAD_RESPONSE, the request URL and status code for the caller to throw.
     */
    private DistributionException createDistributionException(String requestUrl, Response response) {
        String errorMessage = "Invalid EDS response: " + response.toString();
        LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
        clientEventPayload.httpStatusCode = Integer.toString(response.code());
        clientEventPayload.message = errorMessage;
        _loggingService.createLogBuilder()
                .setEntityId(_entity.getId())
                .setClientEvent(LoggingService.ClientEvent.UpdateError)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                .setPayload(clientEventPayload)
                .send();

        return new DistributionException(ViewerExceptionCode.BAD_RESPONSE, errorMessage, null, requestUrl, response.code());
    }

    /**
     * Hook called with each non-null parsed descriptor before the model changes; the base class
     * does nothing.
     */
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        // do nothing
    }

    @Override
    public String getThreadDescription() {
        return _entity.toString();
    }

}
