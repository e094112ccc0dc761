/*
 * The parsed content-visibility answer, as a collection descriptor carries it.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

import java.util.Map;

public class ContentVisibilityResponse {

    /**
     * Visibility of each element, keyed by the element's entityId.
     */
    public Map<String, Boolean> contentVisibilityMap;
}
