/*
 * Fetches the metadata of a collection's current version from the delivery service with an
 * entitlement request and parses it. If the answer is another version, or not a collection
 * descriptor, it only flags the reference for automatic update. Otherwise it hashes the visibility
 * map, and when the hash differs from the stored one, it applies the new visibility and stores the
 * hash. In both cases the visibility-update flag is cleared and the reference is persisted. A
 * request or parse failure throws before any of this, leaving flags and hash as they were.
 */
package br.com.normerio.revboaformanoandroid3.operation.update;

import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.VersionedEntityMimeTypes;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.DistributionException;
import br.com.normerio.revboaformanoandroid3.operation.helpers.CollectionDependencyHelper;
import br.com.normerio.revboaformanoandroid3.utils.HttpUtils;

import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

/**
 * Asks the delivery service again which elements of the current collection version the reader
 * may see, and applies the answer; a newer version is left to the update check.
 */
public class CollectionVisibilityCheckOperation extends Operation<OperationProgress> {

    @Inject
    SettingsService _settingsService;
    @Inject
    EntitlementHelper _entitlementHelper;
    @Inject
    HttpUtils _httpUtils;
    @Inject
    VersionedEntityMimeTypes _versionedMimeTypes;
    @Inject
    CollectionDependencyHelper _helper;

    private final UnversionedReference<FilteredCollection> _reference;

    public CollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> reference) {
        super(true);
        _reference = reference;
    }

    @Override
    protected void doWork() throws Throwable {
        FilteredCollection current = _reference.getCurrent();
        // The collection's self href is turned into a delivery URL, and the mime type for this
        // collection is sent with the request and expected back.
        String url = _settingsService.createDeliveryUrl(current.getSelfHref());
        String mimeType = _versionedMimeTypes.getMimeType(current);
        EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, current, mimeType);

        EntityDescriptor desc;
        ResponseBody body = tokenResponse.response.body();
        try {
            // A non-success status or an unexpected content type fails with BAD_RESPONSE,
            // recording the request URL and status code.
            if (!tokenResponse.response.isSuccessful() || !_httpUtils.isContentTypeValid(tokenResponse.response, mimeType)) {
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid EDS response", null,
                        tokenResponse.requestUrl, tokenResponse.response.code());
            }
            desc = current.jsonToDescriptor(body.byteStream());
        } finally {
            // The finally closes the body whether parsing succeeds, fails or the response is
            // rejected; the null check covers a response without a body.
            if (body != null) {
                body.close();
            }
        }

        // isSame decides whether the descriptor is the version already held; anything else,
        // including a non-collection descriptor, is not applied here.
        if (!(desc instanceof CollectionDescriptor) || !current.isSame(desc)) {
            DpsLog.d(DpsLogCategory.CONTENT_UPDATE, "Visibility check of %s found another version. Leaving it to the update check.", _reference);
            // Only the flag is set; the stored visibility hash and the collection's visibility
            // stay unchanged.
            _reference.setTryAutoUpdate(true);
        } else {
            CollectionDescriptor cd = (CollectionDescriptor) desc;
            // A missing response and a missing map both give null, which getVisibilityHash
            // receives as is.
            Map<String, Boolean> visibilityMap = cd.contentVisibilityResponse != null ? cd.contentVisibilityResponse.contentVisibilityMap : null;
            String visibilityHash = _helper.getVisibilityHash(visibilityMap);
            String oldHash = _reference.getVisibilityHash();
            // A null-safe comparison: null to a hash, a hash to null, or two different hashes
            // count as a change; null to null does not.
            if (visibilityHash == null ? oldHash != null : !visibilityHash.equals(oldHash)) {
                DpsLog.d(DpsLogCategory.CONTENT_UPDATE, "Content visibility of %s changed", _reference);
                _helper.updateContentVisibility(current, visibilityMap);
                // The hash is stored only after the visibility has been applied, so if
                // updateContentVisibility throws, the old hash remains and the next check sees the
                // change again.
                _reference.setVisibilityHash(visibilityHash);
            }
        }
        // Cleared on both branches, then persisted once together with any flag or hash set above.
        _reference.setTryAutoVisibilityUpdate(false);
        _reference.persist();
    }

    @Override
    public String getThreadDescription() {
        return _reference.toString();
    }
}
