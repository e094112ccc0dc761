/*
 * Refreshes entitlements for one content element as an operation: doWork calls the entitlement
 * service with the element's product ids only when the element is not yet entitled. Failures are
 * reported to the logging service and rethrown. Both service fields are filled by member
 * injection, which must happen before doWork runs.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.logging.LoggingService;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;

import javax.inject.Inject;

public class RefreshEntitlementsOperation extends Operation<OperationProgress> {

    @Inject EntitlementService _entitlementService;
    @Inject LoggingService _loggingService;

    private final ContentElement<?> _element;

    public RefreshEntitlementsOperation(final ContentElement<?> element) {
        super(true);
        _element = element;
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements: %s", DpsLog.getName(_element));
        try {
            if (!_element.isEntitled()) {
                _entitlementService.refreshEntitlements(_element.getProductIds());
            }
        } catch (Exception e) {
            _loggingService.createLogBuilder()
                    .setEntityId(_element.getId())
                    .setClientEvent(LoggingService.ClientEvent.EntitlementUpdateError)
                    .setMessage("Error updating entitlements")
                    .send();
            // Rethrowing leaves the operation failed and skips the done log; throwables that are
            // not Exceptions bypass this reporting.
            throw e;
        }
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements Done: %s", DpsLog.getName(_element));
    }

}
