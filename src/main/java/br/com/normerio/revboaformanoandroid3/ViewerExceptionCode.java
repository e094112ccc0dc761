/*
 * Each constant names one kind of failure; whether it is temporary is carried separately by
 * ViewerException.
 */
package br.com.normerio.revboaformanoandroid3;

/**
 * What went wrong, carried by every ViewerException.
 */
public enum ViewerExceptionCode {
    BAD_RESPONSE,
    NETWORK_FAILURE,
    NOT_ENOUGH_SPACE,
    SEARCH_COLLECTION_NO_RESULTS,
    AUTHENTICATION_FAILED,
    PURCHASE_FAILED
}
