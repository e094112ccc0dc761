/*
 * An element whose content is a folder reached through either an XML manifest or a JSON manifest.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

public class DynamicContentDescriptor extends ContentElementDescriptor {

    /**
     * Folder href ending in "/"; its GET returns manifest.xml.
     */
    public String manifestHref;

    /**
     * GET returns manifest.json.
     */
    public String contentHref;
}
