/*
 * Refreshes the offers of one content element as an operation: doWork passes the whole element to
 * the injected entitlement service between start and done performance logs.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;

import javax.inject.Inject;

public class RefreshOffersOperation extends Operation<OperationProgress> {

    @Inject EntitlementService _entitlementService;

    private final ContentElement<?> _element;

    public RefreshOffersOperation(final ContentElement<?> element) {
        super(false);
        _element = element;
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers: %s", DpsLog.getName(_element));
        // Any failure propagates out of doWork without being logged here, so the done log appears
        // only on success.
        _entitlementService.refreshOffers(_element);
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers Done: %s", DpsLog.getName(_element));
    }

}
