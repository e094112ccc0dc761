/*
 * Holds the optional background colour, text and icon colour, and font name for one part of the
 * chrome; callers such as ChromeTextView apply only the fields that are non-null.
 */
package br.com.normerio.revboaformanoandroid3.chrome;

/**
 * The style of one part of the chrome. A null value leaves that aspect as the theme has it.
 */
public class ChromeStyleDescriptor {
    public Integer backgroundColor;
    /**
     * The colour of text and icons drawn on the background.
     */
    public Integer primaryColor;
    /**
     * The name of a font of the app (see FontUtils).
     */
    public String fontName;

    @Override
    public String toString() {
        return "ChromeStyleDescriptor[background=" + backgroundColor + ", primary=" + primaryColor + ", font=" + fontName + "]";
    }
}
