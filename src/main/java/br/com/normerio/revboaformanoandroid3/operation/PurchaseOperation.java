/*
 * Asks the store to purchase one product id on the worker thread, using the activity passed in,
 * and records an entitlement only when the store answers PAID. Being state-changing, it becomes
 * its owner's current operation once registered. It keeps the default flags, so pause and cancel
 * return false.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.ViewerException;
import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.entitlement.EntitlementService;
import br.com.normerio.revboaformanoandroid3.utils.DpsActivity;

import javax.inject.Inject;

import stubs.store.StoreStandIn;

/**
 * Buys one product through the store from the given activity. Only a paid purchase entitles the
 * reader to the product; any other outcome fails the operation.
 */
public class PurchaseOperation extends Operation<Void> {

    @Inject EntitlementService _entitlementService;

    private final String _productId;
    private final DpsActivity _activity;

    public PurchaseOperation(String productId, DpsActivity activity) {
        super(true);
        _productId = productId;
        _activity = activity;
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.ENTITLEMENT, "Purchase started: %s", _productId);
        StoreStandIn.Answer answer = StoreStandIn.purchase(_productId, _activity);
        // Any answer other than PAID throws, so runWork ends the operation FAILED with this
        // ViewerException and no entitlement is added.
        if (answer != StoreStandIn.Answer.PAID) {
            DpsLog.i(DpsLogCategory.ENTITLEMENT, "Purchase of %s not completed: %s", _productId, answer);
            throw new ViewerException(ViewerExceptionCode.PURCHASE_FAILED,
                    "Purchase of " + _productId + " not completed: " + answer, null, false);
        }
        _entitlementService.addPurchasedEntitlement(_productId);
        DpsLog.i(DpsLogCategory.ENTITLEMENT, "Purchase done: %s", _productId);
    }

    @Override
    public String getThreadDescription() {
        // Appended to the class name while the worker thread runs this purchase.
        return "Purchase " + _productId;
    }
}
