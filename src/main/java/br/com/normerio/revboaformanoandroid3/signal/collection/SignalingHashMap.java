/*
 * A HashMap that sends handlers a one-element list of PropertyChange, with the map as source and
 * no hint, after put or remove alters an entry. Its SignalFactory comes from a static injected
 * field that the field initializer needs set first.
 */
package br.com.normerio.revboaformanoandroid3.signal.collection;

import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * A HashMap that dispatches a change for a key (old and new value) after every put or remove made
 * through it; the property name is the key's string form.
 */
public class SignalingHashMap<K, V> extends HashMap<K, V> {

    @Inject
    static SignalFactory _signalFactory;

    private final SignalFactory.SignalImpl<List<PropertyChange<SignalingHashMap<K, V>>>> _changedSignal = _signalFactory.createSignal();

    public Signal<List<PropertyChange<SignalingHashMap<K, V>>>> getChangedSignal() {
        return _changedSignal;
    }

    @Override
    public V put(K key, V value) {
        V old = super.put(key, value);
        // Compares with equals, so putting an equal value again sends nothing; null to non-null
        // and back both count as changes.
        if (old == null ? value != null : !old.equals(value)) {
            _changedSignal.dispatch(PropertyChange.createList(this, String.valueOf(key), old, value));
        }
        return old;
    }

    @Override
    public V remove(Object key) {
        // containsKey is checked first because remove returns null both for an absent key and for
        // a key mapped to null.
        boolean present = containsKey(key);
        V old = super.remove(key);
        if (present) {
            _changedSignal.dispatch(PropertyChange.createList(this, String.valueOf(key), old, null));
        }
        return old;
    }
}
