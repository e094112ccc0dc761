/*
 * A checked exception with two constructors; the second keeps the underlying cause, so the
 * original failure stays attached to the stack trace.
 */
package br.com.normerio.revboaformanoandroid3.utils;

/**
 * Raised when a delivery-service response cannot be read as the expected descriptor.
 */
public class EntityDeliveryServiceParserException extends Exception {

    public EntityDeliveryServiceParserException(String message) {
        super(message);
    }

    public EntityDeliveryServiceParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
