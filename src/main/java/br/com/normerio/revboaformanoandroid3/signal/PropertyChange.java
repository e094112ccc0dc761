/*
 * Immutable record of one property change, handed to signal handlers as is; createList wraps a
 * single change with a null hint in a list, the shape SignalingHashMap dispatches.
 */
package br.com.normerio.revboaformanoandroid3.signal;

import java.util.ArrayList;
import java.util.List;

/**
 * One changed property of a source object, with its old and new values and an optional hint
 * about why it changed.
 */
public class PropertyChange<T> {

    private final T _source;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;
    private final Object _hint;

    public PropertyChange(T source, String propertyName, Object oldValue, Object newValue, Object hint) {
        _source = source;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
        _hint = hint;
    }

    /**
     * Each call builds a new mutable ArrayList of size one. Every dispatch therefore gets its own
     * list, but all handlers of that one dispatch share it.
     */
    public static <T> List<PropertyChange<T>> createList(T source, String propertyName, Object oldValue, Object newValue) {
        List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>();
        list.add(new PropertyChange<T>(source, propertyName, oldValue, newValue, null));
        return list;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public Object getOldValue() {
        return _oldValue;
    }

    public Object getNewValue() {
        return _newValue;
    }

    public Object getHint() {
        return _hint;
    }
}
