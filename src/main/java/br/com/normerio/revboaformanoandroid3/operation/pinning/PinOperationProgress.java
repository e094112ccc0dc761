/*
 * Pinning progress with a fixed maximum and a current value that another thread may update.
 */
package br.com.normerio.revboaformanoandroid3.operation.pinning;

import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;

public class PinOperationProgress implements OperationProgress {

    private final long _maxProgress;
    /**
     * Volatile, so readers on other threads see the latest value set.
     */
    private volatile long _currentProgress;

    public PinOperationProgress(long maxProgress) {
        _maxProgress = maxProgress;
    }

    @Override
    public long getMaxProgress() {
        return _maxProgress;
    }

    @Override
    public long getCurrentProgress() {
        return _currentProgress;
    }

    @Override
    public double getProgressPercent() {
        // Returns a fraction, not a percentage: 25 of 200 gives 0.125. A maximum of zero yields
        // NaN or infinity under double division.
        return _currentProgress / (double) _maxProgress;
    }

    public void setCurrentProgress(long currentProgress) {
        _currentProgress = currentProgress;
    }
}
