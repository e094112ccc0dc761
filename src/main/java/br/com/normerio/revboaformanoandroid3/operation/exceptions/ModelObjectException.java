/*
 * Wraps a failure to build or update a model object from a service answer.
 */
package br.com.normerio.revboaformanoandroid3.operation.exceptions;

import br.com.normerio.revboaformanoandroid3.ViewerException;
import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;

/**
 * A model object could not be built or updated from what the service returned.
 */
public class ModelObjectException extends ViewerException {

    public ModelObjectException(ViewerExceptionCode code, String message, Throwable cause) {
        // Always false, so unlike a status-less DistributionException these are never marked
        // temporary.
        super(code, message, cause, false);
    }
}
