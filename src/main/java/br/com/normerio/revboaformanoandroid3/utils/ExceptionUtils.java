/*
 * Turns an IOException into a DistributionException, choosing its code by matching text in the
 * exception's message.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.DistributionException;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ExceptionUtils {

    @Inject
    public ExceptionUtils() {
    }

    /**
     * A full disk becomes NOT_ENOUGH_SPACE; any other I/O failure is a network failure.
     */
    public DistributionException convertIOException(IOException exception) {
        // String.valueOf turns a null message into the text "null", so the contains checks below
        // never throw.
        String message = String.valueOf(exception.getMessage());
        ViewerExceptionCode code = message.contains("ENOSPC") || message.contains("No space left")
                ? ViewerExceptionCode.NOT_ENOUGH_SPACE : ViewerExceptionCode.NETWORK_FAILURE;
        // Passes on the raw message, which may be null, not the converted text used only for
        // matching.
        return new DistributionException(code, exception.getMessage(), exception, null, 0);
    }
}
