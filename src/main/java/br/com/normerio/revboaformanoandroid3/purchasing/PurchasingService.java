/*
 * Starts PurchaseOperations through OperationFactory on the injected BackgroundExecutor and acts
 * as their OperationOwner, forwarding every owner call to an OperationOwnerDelegate. purchase
 * refuses a second purchase while the delegate reports a current state-changing operation.
 * Purchasing is off when the settings mark a preview build.
 */
package br.com.normerio.revboaformanoandroid3.purchasing;

import br.com.normerio.revboaformanoandroid3.configuration.SettingsService;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationFactory;
import br.com.normerio.revboaformanoandroid3.operation.OperationOwner;
import br.com.normerio.revboaformanoandroid3.operation.OperationOwnerDelegate;
import br.com.normerio.revboaformanoandroid3.operation.PurchaseOperation;
import br.com.normerio.revboaformanoandroid3.utils.DpsActivity;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;

import javax.inject.Inject;

/**
 * Buys products through the store (the store stand-in here), one purchase at a time. Built by
 * ApplicationModule.providePurchasingService, which injects its fields from the graph.
 */
public class PurchasingService implements OperationOwner {

    @Inject OperationFactory _operationFactory;
    @Inject BackgroundExecutor _executor;

    /**
     * Passed in through the constructor rather than injected, unlike the other two fields.
     */
    private final SettingsService _settingsService;

    /**
     * Built with this service as owner; every OperationOwner method below forwards to it.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(this);

    public PurchasingService(SettingsService settingsService) {
        _settingsService = settingsService;
    }

    /**
     * True when purchases may be made: never in a preview build.
     */
    public boolean isPurchasingEnabled() {
        return !_settingsService.isPreview();
    }

    /**
     * Starts the purchase of the product from the activity and returns it; null when purchasing is
     * disabled or another purchase is running.
     */
    public PurchaseOperation purchase(String productId, DpsActivity activity) {
        // Both refusals return null rather than throwing, so callers have to handle a null result.
        if (!isPurchasingEnabled() || getCurrentStateChangingOperation() != null) {
            return null;
        }
        // The operation is created with this service as its owner.
        PurchaseOperation operation = _operationFactory.createPurchaseOperation(this, productId, activity);
        try {
            // Runs on the injected background executor; the operation is returned already started.
            operation.start(_executor);
            return operation;
        } catch (Operation.DoubleStartException e) {
            DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Unexpected double start");
        }
        return null;
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }
}
