/*
 * Carries, as one immutable Serializable value, which collection a CollectionActivity must open
 * and, optionally, which element to open it at. The constructor demands a type and an id, while
 * the focus name may be null. isDirectOpen depends on that name alone, so a value built with the
 * two-argument constructor never opens directly. Callers put the value in an Intent under
 * EXTRA_NAME, and the activity reads it back through the getters.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.controller;

import java.io.Serializable;

/**
 * What a CollectionActivity opens. It travels in the activity's Intent as the extra "load_at".
 */
public class LoadAt implements Serializable {
    /**
     * Fixed so that serialized copies held in an Intent stay readable by this class while the
     * fields keep their types.
     */
    private static final long serialVersionUID = 1L;

    public static final String EXTRA_NAME = "load_at";

    public enum Type {
        /**
         * The id is the publication's top-level content element: the top-level collection opens
         * (at the named element for a goto link or a drawer choice).
         */
        LOAD_VIA_TOP_LEVEL_CONTENT,
        /**
         * The id is a collection element whose collection opens (a drawer item, or a drill-in from
         * a browse page, which also names the element to show).
         */
        LOAD_VIA_COLLECTION_ELEMENT
    }

    private final Type _type;
    private final String _id;
    private final String _focusEntityName;

    public LoadAt(Type type, String id) {
        this(type, id, null);
    }

    /**
     * focusEntityName names the element the collection opens at (stored beforehand as the focus
     * of the element's scroll position); null opens it at its stored position.
     */
    public LoadAt(Type type, String id, String focusEntityName) {
        // Failing here keeps getType and getId non-null for every reader of the extra, so they
        // need no null checks.
        if (type == null || id == null) {
            throw new IllegalArgumentException("LoadAt needs a type and an id");
        }
        _type = type;
        _id = id;
        _focusEntityName = focusEntityName;
    }

    public Type getType() {
        return _type;
    }

    /**
     * The id of the CollectionElement to open.
     */
    public String getId() {
        return _id;
    }

    public String getFocusEntityName() {
        return _focusEntityName;
    }

    /**
     * True when the collection opens directly at a named element, so its stored position must
     * not be reset to the start (Collection.OpenTo.CONTENT_VIEW).
     */
    public boolean isDirectOpen() {
        return _focusEntityName != null;
    }

    @Override
    public String toString() {
        // Example output: LoadAt[LOAD_VIA_COLLECTION_ELEMENT, x, focus y]; the focus part is left
        // out when no name was given.
        return "LoadAt[" + _type + ", " + _id + (_focusEntityName != null ? ", focus " + _focusEntityName : "") + "]";
    }
}
