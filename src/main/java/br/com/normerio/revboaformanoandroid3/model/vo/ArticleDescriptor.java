/*
 * Article entity data: dynamic content plus a fit-to-screen flag and a product-ids href.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

public class ArticleDescriptor extends DynamicContentDescriptor {

    public Boolean isFitToScreen;
    public String productIdsHref;

    public ArticleDescriptor() {
    }
}
