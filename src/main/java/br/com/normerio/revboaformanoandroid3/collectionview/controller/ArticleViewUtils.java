/*
 * Stateless checks the collection view runs on content before opening it: whether a dynamic
 * content's metadata must be refreshed, whether entitlements must be refreshed first, and whether
 * it renders as HTML. Each method reads only getters on the model objects passed in, so the
 * injected singleton holds no state of its own.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentManifestDescriptor;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decisions about dynamic content before it is opened: what must be refreshed first and which
 * kind of view shows it.
 */
@Singleton
public class ArticleViewUtils {

    @Inject
    public ArticleViewUtils() {
    }

    /**
     * A shell (metadata not fetched yet) or content that names no manifest must be refreshed
     * before it can be downloaded.
     */
    public boolean needsRefresh(DynamicContent dynamicContent) {
        // isShell() is checked first; otherwise a refresh is needed only when both hrefs are null,
        // so either href alone lets the content proceed.
        return dynamicContent.isShell()
                || (dynamicContent.getManifestHref() == null && dynamicContent.getContentHref() == null);
    }

    /**
     * The collection's entitlements are refreshed before opening a protected article that the
     * reader is not entitled to yet, when the collection's own products could entitle it.
     */
    public boolean needsSynchronousEntitlementRefresh(Collection collection, Article article) {
        // The collection, not the article, is passed to needsEntitlementRefresh; a null collection
        // gives false even when the article is not entitled.
        return collection != null && !article.isEntitled() && needsEntitlementRefresh(collection);
    }

    /**
     * True for an element with products the reader is not entitled to (yet).
     */
    public boolean needsEntitlementRefresh(ContentElement<?> contentElement) {
        // A null element or an entitled one never needs a refresh.
        if (contentElement == null || contentElement.isEntitled()) {
            return false;
        }
        List<String> productIds = contentElement.getProductIds();
        // A null or empty product list means no product could grant entitlement, so the result is
        // false.
        return productIds != null && !productIds.isEmpty();
    }

    /**
     * HTML content is shown in a web view: its manifest says so once parsed; before that, content
     * delivered as manifest.json (a content href and no manifest.xml) is HTML.
     */
    public boolean isHtmlArticle(DynamicContent dynamicContent) {
        DynamicContentManifestDescriptor manifest = dynamicContent.getManifest();
        if (manifest != null) {
            return manifest.isHtmlIndexType();
        }
        // Before parsing: a null manifestHref with a set contentHref gives true; both set, or
        // contentHref null, gives false.
        return dynamicContent.getManifestHref() == null && dynamicContent.getContentHref() != null;
    }
}
