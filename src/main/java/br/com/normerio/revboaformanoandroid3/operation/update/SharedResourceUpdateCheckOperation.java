/*
 * Checks whether a newer copy of a shared resource exists by sending a conditional GET with
 * If-Modified-Since and records the result as the reference's try-auto-update flag. An already set
 * flag, a missing last-modified date or a missing latest link all end the check early, and a
 * missing date sets the flag without any request. A 200 response sets the flag, a 304 clears it,
 * and any other code throws, after which the reference is not persisted. The response body is
 * closed in every case.
 */
package br.com.normerio.revboaformanoandroid3.operation.update;

import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementHelper;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;
import br.com.normerio.revboaformanoandroid3.model.joins.UnversionedReference;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.DistributionException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class SharedResourceUpdateCheckOperation extends Operation {
    @Inject
    SettingsService _settingsService;

    @Inject
    EntitlementHelper _entitlementHelper;

    /**
     * Reference whose latest shared resource is checked and whose auto-update flag is written.
     */
    private final UnversionedReference<SharedResource> _reference;
    /**
     * Passed to the entitlement request along with the resource; it is not otherwise used here.
     */
    private final Collection _parentCollection;


    public SharedResourceUpdateCheckOperation(UnversionedReference<SharedResource> reference, Collection parentCollection) {
        super(true);
        _reference = reference;
        _parentCollection = parentCollection;
    }

    @Override
    public void doWork() throws IOException, DistributionException, SQLException {
        // When an update is already flagged, there is nothing more to learn, so no request is
        // made.
        if (_reference.shouldTryAutoUpdate()) {
            return;
        }

        SharedResource latest = _reference.getLatest();

        String lastModified = latest.getLastModified();

        // Without a date, a conditional request cannot be made, so the resource is assumed stale
        // and flagged for update.
        if (lastModified == null) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Shared resource is missing a last modified date. Needs update. %s", _reference.getEntityId());
            _reference.setTryAutoUpdate(true);
            _reference.persist();
            return;
        }

        String href = latest.getLatestVersionHref();

        // A missing latest link ends the check with no flag change and no persist.
        if (href == null) {
            DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource is a legacy type that is missing a latest link. No update necessary. %s", _reference.getEntityId());
            return;
        }

        String url = _settingsService.createDeliveryUrl(href);

        Map<String, String> additionalHeaders = new HashMap<>();
        // Conditional request: the server returns 200 with content when the resource changed after
        // this date, and 304 when it did not.
        additionalHeaders.put("If-Modified-Since", lastModified);

        EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performBasicHttpRequest(url, latest, _parentCollection, additionalHeaders);

        try {
            int responseCode = tokenResponse.response.code();
            // Example: a copy saved with an older date gets 200 and is flagged; one saved with the
            // server's current date gets 304 and is cleared.
            if (responseCode == 200) {
                DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Old version's modified date is %s. Update is available for %s", lastModified, latest.getSelfHref());
                _reference.setTryAutoUpdate(true);
            } else if (responseCode == 304) {
                DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Most recent version's modified date is %s. Update is not available for %s", lastModified, latest.getSelfHref());
                _reference.setTryAutoUpdate(false);
            } else {
                // Any other code, such as 404 or 500, throws before persist, so the stored flag
                // stays as it was.
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null, tokenResponse.requestUrl, responseCode);
            }

            // Persisted only after a 200 or 304 has set the flag.
            _reference.persist();

        } finally {
            // The body is read inside finally, so it is closed whether the status handling
            // succeeded or threw.
            ResponseBody body = tokenResponse.response.body();
            if (body != null) {
                body.close();
            }
        }
    }
}
