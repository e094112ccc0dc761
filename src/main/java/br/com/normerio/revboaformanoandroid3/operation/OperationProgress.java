/*
 * Progress values that operations pass to their progress signals.
 */
package br.com.normerio.revboaformanoandroid3.operation;

public interface OperationProgress {

    long getMaxProgress();

    long getCurrentProgress();

    double getProgressPercent();
}
