package br.com.normerio.revboaformanoandroid3.collectionview.drawer;

import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;

/**
 * Holds one current selection of any type and dispatches a change signal carrying the new value.
 * isSelected compares with equals, but setSelection compares references, so an equal but distinct
 * object still replaces the selection and dispatches.
 */
public class Selector<T> {

    private final SignalFactory.SignalImpl<T> _changeSignal;

    private T _selection = null;

    public Selector(SignalFactory signalFactory) {

        _changeSignal = signalFactory.createSignal();
    }

    public boolean isSelected(T selectable) {

        return (selectable != null) ? selectable.equals(_selection) : false;
    }

    public void setSelection(T selectable) {

        if (selectable != _selection) {

            _selection = selectable;
            _changeSignal.dispatch(_selection);
        }
    }

    public T getSelection() {

        return _selection;
    }
}
