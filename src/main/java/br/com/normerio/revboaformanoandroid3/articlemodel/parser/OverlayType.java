/*
 * Names the overlay kinds and pairs each with the type attribute value used in the XML, so a
 * reader can turn an attribute into a constant with fromXmlName.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel.parser;

/**
 * Kinds of interactive content. APPLICATION stands for links opened by the app itself rather than
 * by an overlay (analytics).
 */
public enum OverlayType {
    APPLICATION("application"),
    WEBVIEW("webview"),
    VIDEO("video");

    private final String _xmlName;

    OverlayType(String xmlName) {
        _xmlName = xmlName;
    }

    /**
     * The type attribute value of an overlay element; null when unknown.
     */
    static OverlayType fromXmlName(String name) {
        // A linear search over the constants, comparing case-sensitively; a null name matches
        // nothing and gives null.
        for (OverlayType type : values()) {
            if (type._xmlName.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
