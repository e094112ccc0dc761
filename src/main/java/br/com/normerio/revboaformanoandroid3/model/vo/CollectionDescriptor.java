/*
 * Collection element data: open-to and reading-position strings, the content-visibility answer, a
 * layout shell, the elements href and an optional inline first page. Two search fields let the
 * same type describe a keyword search.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

public class CollectionDescriptor extends ContentElementDescriptor {

    public String openTo;
    public String readingPosition;

    public ContentVisibilityResponse contentVisibilityResponse;

    /**
     * Shell made from the "layout" link; null when the link is absent.
     */
    public LayoutDescriptor layout;

    public String contentElementsHref;

    /**
     * The inline first elements page; null when absent.
     */
    public CollectionElementsDescriptor elements;

    /*
     * Never in the JSON: set by SearchRefreshOperation.
     */
    public boolean isSearch;
    public String searchKeyword;
}
