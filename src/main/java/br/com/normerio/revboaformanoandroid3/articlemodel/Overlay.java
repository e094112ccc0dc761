/*
 * Base of the overlay kinds, holding an optional id, the type and the rectangle on the page;
 * ArticleXmlReader picks the subclass from the type and then sets all three.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel;

import android.graphics.Rect;

import br.com.normerio.revboaformanoandroid3.articlemodel.parser.OverlayType;

/**
 * Interactive content placed over an article page.
 */
public class Overlay {

    public String id;
    public OverlayType type;

    /**
     * Position on the page, in page units.
     */
    public Rect bounds;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + type + ", " + bounds + "]";
    }
}
