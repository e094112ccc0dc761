/*
 * Background operation that asks the delivery service for the newest descriptor of the entity held
 * by an UnversionedReference and updates the reference from it. doWork calls getLatestVersion,
 * which builds the delivery URL, makes the metadata request, checks status and content type,
 * parses the body and copies edge-auth headers into the descriptor. If the descriptor describes
 * the same version, only the current entity's token is refreshed; if it is similar, nothing
 * changes; otherwise a new entity is fetched or created, persisted and set as the reference's
 * latest. processDependencies is an empty hook that subclasses override, called only when the
 * factory does not yet hold the new entity. The six collaborators are field-injected, so they are
 * null until injection runs.
 */
package br.com.normerio.revboaformanoandroid3.operation.update;

import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EdgeAuthToken;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper;
import br.com.normerio.revboaformanoandroid3.model.Entity;
import br.com.normerio.revboaformanoandroid3.model.enums.EntityType;
import br.com.normerio.revboaformanoandroid3.model.factory.EntityFactory;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.VersionedEntityMimeTypes;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.DistributionException;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParser;
import br.com.normerio.revboaformanoandroid3.utils.EntityDeliveryServiceParserException;
import br.com.normerio.revboaformanoandroid3.utils.HttpUtils;

import com.google.common.base.Strings;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class EntityUpdateCheckOperation<T extends Entity> extends Operation<OperationProgress> {
    @Inject
    HttpUtils _httpUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    EntityFactory _entityFactory;

    @Inject
    VersionedEntityMimeTypes _versionedMimeTypes;

    @Inject
    EntitlementHelper _entitlementHelper;

    @Inject
    EntityDeliveryServiceParser _entityParser;

    /**
     * Reference being checked; doWork reads its current entity and may replace its latest one.
     */
    private UnversionedReference<T> _reference;

    public EntityUpdateCheckOperation(UnversionedReference<T> entity) {
        super(true);
        _reference = entity;

        // Logged at construction, separate from the work, so the log shows when the check was
        // queued versus when it ran.
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Initialized: %s", DpsLog.getName(_reference.getCurrent()));
    }

    @Override
    public String getThreadDescription() {
        return _reference.toString();
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Captured once, so all log lines and the same-version branch act on the entity that was
        // current when work started, even after setLatest.
        T current = _reference.getCurrent();
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s", DpsLog.getName(current));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Requested: %s", DpsLog.getName(current));
        EntityDescriptor desc = getLatestVersion();
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s", DpsLog.getName(current));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Response: %s", DpsLog.getName(current));
        // When no descriptor comes back, no entity changes, but the reference is still marked
        // complete and persisted below.
        if(desc != null) {
            // Same version: the descriptor only carries a fresh edge-auth token, so the existing
            // entity is kept and its token refreshed.
            if (!current.isSame(desc))
            {
                // Similar but not the same leaves the reference untouched; only a truly different
                // version creates a new entity.
                if(!current.isSimilar(desc))
                {
                    // If this entity has not already been downloaded, process its dependencies
                    if(!_entityFactory.hasEntity(desc)) {
                        processDependencies(desc);
                    }

                    // The unchecked cast relies on the factory building the same entity type as
                    // the reference for this descriptor.
                    T entity = (T)_entityFactory.getOrCreateEntity(desc);
                    // Persisted before setLatest so the reference never points at an entity that
                    // was not stored.
                    entity.persist();
                    _reference.setLatest(entity);
                }
            }
            else
            {
                // The token's timestamp and duration were filled in getLatestVersion from the
                // response headers and the request time.
                current.setEdgeAuthToken(new EdgeAuthToken(desc.edgeAuthToken, desc.edgeAuthTokenTimestamp, desc.edgeAuthTokenDuration, desc.edgeAuthTokenScope));
                current.backgroundPersist();
            }
        }

        // Reached on every path that did not throw, so a failed request leaves the reference not
        // marked as updated.
        _reference.setUpdateCompleted();
        _reference.persist();
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s", DpsLog.getName(current));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Done: %s", DpsLog.getName(current));
    }


    /**
     * Runs before the new entity is created, so a subclass can prepare or refresh anything the new
     * version depends on; an exception here stops the update.
     */
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {}

    protected EntityDescriptor getLatestVersion() throws IOException, EntityDeliveryServiceParserException, DistributionException {
        // Prefers the latest-version link stored on the entity; when it is null or empty, an href
        // is built from the entity type, its name and the configured segment.
        String latestVersionHref = _reference.getCurrent().getLatestVersionHref();

        if (Strings.isNullOrEmpty(latestVersionHref)) {
            latestVersionHref = _httpUtils.createGetEntityHref(
                    EntityType.parse(_reference.getCurrent()),
                    _reference.getCurrent().getName(),
                    _settingsService.getSegmentName());
        }

        // Taken before the request so the token expiration can be converted relative to when the
        // request was sent.
        long requestTimestampMillis = System.currentTimeMillis();

        String url = _settingsService.createDeliveryUrl(latestVersionHref);

        // The MIME type is both sent with the request and used below to validate the response's
        // content type.
        String mimeType = _versionedMimeTypes.getMimeType(_reference.getCurrent());
        EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, _reference.getCurrent(), mimeType);

        EntityDescriptor desc;

        // Fetched before the try so the finally block closes the body even when the status check
        // throws.
        ResponseBody body = tokenResponse.response.body();
        try {
            // A non-success status or a content type that does not match the requested MIME type
            // is rejected before any parsing.
            if(!tokenResponse.response.isSuccessful() || !_httpUtils.isContentTypeValid(tokenResponse.response, mimeType)) {
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid EDS response", null, tokenResponse.requestUrl, tokenResponse.response.code());
            }

            desc = _reference.getCurrent().jsonToDescriptor(body.byteStream());

            desc.edgeAuthToken = tokenResponse.response.header("x-dps-edgeauth-token");
            String expiresAt = tokenResponse.response.header("x-dps-edgeauth-expires-at");
            // Absent header leaves the expiration null; a header that is not a whole number makes
            // Long.valueOf throw NumberFormatException.
            desc.edgeAuthTokenExpiration = expiresAt != null ? Long.valueOf(expiresAt) : null;
            desc.edgeAuthTokenScope = tokenResponse.response.header("x-dps-edgeauth-scope");

            // Turns the absolute expiration into a timestamp and duration using the request time
            // and the server's Date header, so device clock skew is taken into account.
            _entityParser.convertEdgeAuthTokenExpirationToTimestampAndDuration(desc, requestTimestampMillis, _httpUtils.getMillisecondsFromDateHeader(tokenResponse.response));

        } finally {
            if (body != null) {
                body.close();
            }
        }

        return desc;
    }
}
