/*
 * Parsed manifest: the index kind and href, the resources by href, and the shared resources, which
 * default to an empty array rather than null. isHtmlIndexType calls equals on the constant, so a
 * null indexType gives false instead of throwing.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A content folder's manifest (manifest.xml or manifest.json).
 */
public class DynamicContentManifestDescriptor {

    public static final String INDEX_TYPE_HTML = "html";
    public static final String INDEX_TYPE_FOLIO = "folio";
    public static final String INDEX_TYPE_ARTICLE = "article";

    /**
     * Null for a manifest without an index (shared resources).
     */
    public String indexType;
    public String indexHref;

    /**
     * By href, in file order.
     */
    public Map<String, Resource> resources = new LinkedHashMap<String, Resource>();

    public Resource[] sharedResources = new Resource[0];

    public boolean isHtmlIndexType() {
        return INDEX_TYPE_HTML.equals(indexType);
    }
}
