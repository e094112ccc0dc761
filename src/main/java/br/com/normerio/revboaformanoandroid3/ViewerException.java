/*
 * Checked exception that carries a failure code and a temporary flag; both are set once in the
 * constructor and never change.
 */
package br.com.normerio.revboaformanoandroid3;

/**
 * The root of the viewer's own exceptions. A temporary one may succeed when tried again later,
 * for example when the network is back.
 */
public class ViewerException extends Exception {

    public final ViewerExceptionCode code;

    public final boolean temporary;

    public ViewerException(ViewerExceptionCode code, String message, Throwable cause, boolean temporary) {
        super(message, cause);
        this.code = code;
        this.temporary = temporary;
    }
}
