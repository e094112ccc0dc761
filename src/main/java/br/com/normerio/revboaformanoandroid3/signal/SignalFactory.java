/*
 * Creates signals whose handlers sit in a LinkedHashMap from handler to a once flag, guarded by
 * locking that map. dispatch copies the handlers and drops the once handlers under the lock, then
 * calls the handlers outside it. A handler may therefore add or remove handlers without deadlock
 * or concurrent modification. Such changes apply from the next dispatch, so a handler removed
 * mid-dispatch still receives the current value.
 */
package br.com.normerio.revboaformanoandroid3.signal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {

    @Inject
    public SignalFactory() {
    }

    public <T> SignalImpl<T> createSignal() {
        return new SignalImpl<T>();
    }

    /**
     * Handlers run on the dispatching thread, in the order they were added. Each handler maps to
     * whether it is to be removed after its next dispatch.
     */
    public static class SignalImpl<T> implements Signal<T> {

        private final Map<Handler<T>, Boolean> _handlers = new LinkedHashMap<Handler<T>, Boolean>();

        @Override
        public void add(Handler<T> handler) {
            synchronized (_handlers) {
                // put overwrites the flag, so calling add on a handler first added with addOnce
                // makes it permanent.
                _handlers.put(handler, false);
            }
        }

        @Override
        public void addOnce(Handler<T> handler) {
            synchronized (_handlers) {
                // An existing handler keeps its flag, so addOnce never turns a permanent handler
                // into a one-shot one.
                if (!_handlers.containsKey(handler)) {
                    _handlers.put(handler, true);
                }
            }
        }

        @Override
        public void remove(Handler<T> handler) {
            synchronized (_handlers) {
                _handlers.remove(handler);
            }
        }

        public void dispatch(T data) {
            List<Handler<T>> handlers;
            synchronized (_handlers) {
                handlers = new ArrayList<Handler<T>>(_handlers.keySet());
                for (Handler<T> handler : handlers) {
                    if (_handlers.get(handler)) {
                        _handlers.remove(handler);
                    }
                }
            }
            for (Handler<T> handler : handlers) {
                handler.onDispatch(data);
            }
        }
    }
}
