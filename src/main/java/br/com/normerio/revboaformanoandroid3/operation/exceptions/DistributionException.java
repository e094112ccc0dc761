/*
 * Carries the URL and HTTP status of a failed delivery request or download; a status of zero or
 * less is passed up as temporary.
 */
package br.com.normerio.revboaformanoandroid3.operation.exceptions;

import br.com.normerio.revboaformanoandroid3.ViewerException;
import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;

/**
 * A request to the delivery service or a download failed. A failure without an HTTP status
 * (the server could not be reached) is temporary.
 */
public class DistributionException extends ViewerException {

    public final String requestUrl;

    public final int httpStatus;

    public DistributionException(ViewerExceptionCode code, String message, Throwable cause, String requestUrl, int httpStatus) {
        // Example: status 0 passes true, 503 passes false.
        super(code, message, cause, httpStatus <= 0);
        this.requestUrl = requestUrl;
        this.httpStatus = httpStatus;
    }
}
