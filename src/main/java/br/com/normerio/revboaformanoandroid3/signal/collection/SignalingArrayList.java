/*
 * An ArrayList whose overridden mutators dispatch the list itself to the handlers of its changed
 * signal. The dispatch comes after the change, so handlers see the new contents. The signal comes
 * from a SignalFactory in a static injected field, which must be set before any instance is built
 * because the field initializer uses it.
 */
package br.com.normerio.revboaformanoandroid3.signal.collection;

import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

/**
 * An ArrayList that dispatches itself on its changed signal after every change made through it.
 */
public class SignalingArrayList<E> extends ArrayList<E> {

    @Inject
    static SignalFactory _signalFactory;

    private final SignalFactory.SignalImpl<SignalingArrayList<E>> _changedSignal = _signalFactory.createSignal();

    public Signal<SignalingArrayList<E>> getChangedSignal() {
        return _changedSignal;
    }

    @Override
    public boolean add(E element) {
        boolean changed = super.add(element);
        // Dispatches every time, since ArrayList.add always adds.
        _changedSignal.dispatch(this);
        return changed;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        _changedSignal.dispatch(this);
    }

    @Override
    public boolean addAll(Collection<? extends E> elements) {
        boolean changed = super.addAll(elements);
        // Dispatches only when something was added, so addAll of an empty collection sends
        // nothing.
        if (changed) {
            _changedSignal.dispatch(this);
        }
        return changed;
    }

    @Override
    public E set(int index, E element) {
        E old = super.set(index, element);
        // Dispatches even when the new element equals the old one.
        _changedSignal.dispatch(this);
        return old;
    }

    @Override
    public E remove(int index) {
        E old = super.remove(index);
        _changedSignal.dispatch(this);
        return old;
    }

    @Override
    public boolean remove(Object element) {
        boolean changed = super.remove(element);
        if (changed) {
            _changedSignal.dispatch(this);
        }
        return changed;
    }

    @Override
    public void clear() {
        // Emptiness is read before clearing, so clearing an empty list dispatches nothing.
        boolean changed = !isEmpty();
        super.clear();
        if (changed) {
            _changedSignal.dispatch(this);
        }
    }
}
