/*
 * The subscription side of a notification: handlers receive each dispatched value, and
 * SignalFactory.SignalImpl implements it and adds dispatch.
 */
package br.com.normerio.revboaformanoandroid3.signal;

/**
 * A notification that handlers subscribe to. A handler added twice is held once.
 */
public interface Signal<T> {

    interface Handler<T> {
        void onDispatch(T data);
    }

    void add(Handler<T> handler);

    /**
     * The handler is removed after the first dispatch it receives.
     */
    void addOnce(Handler<T> handler);

    void remove(Handler<T> handler);
}
