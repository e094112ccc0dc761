/*
 * Describes one drawer row as a fixed kind plus an optional payload; the one-argument constructor
 * leaves the payload null, and both fields are set once and never reassigned.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.drawer;

public class DrawerMenuItem {

    public static enum ItemType {
        BRANDING_IMAGE,
        COLLECTION_ELEMENT,
        SIGN_IN,
        SETTINGS,
        MY_PROJECTS,
        DIVIDER,
        TEST_ACTIVITY
    }

    public final ItemType type;
    public final Object extra;

    public DrawerMenuItem(ItemType type, Object extra) {
        this.type = type;
        this.extra = extra;
    }

    public DrawerMenuItem(ItemType type) {
        this.type = type;
        this.extra = null;
    }
}
