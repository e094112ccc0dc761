/*
 * Checks SignalImpl's bookkeeping: a handler added twice is held once, an addOnce handler fires on
 * the first dispatch and is then dropped, and remove stops later dispatches.
 */
package br.com.normerio.revboaformanoandroid3.signal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SignalTest {

    @Test
    public void handlersAreHeldOnceAndOnceHandlersLeaveAfterTheirFirstDispatch() {
        final List<String> log = new ArrayList<String>();
        SignalFactory.SignalImpl<String> signal = new SignalFactory().createSignal();
        Signal.Handler<String> always = new Signal.Handler<String>() {
            public void onDispatch(String data) { log.add("always " + data); }
        };
        Signal.Handler<String> once = new Signal.Handler<String>() {
            public void onDispatch(String data) { log.add("once " + data); }
        };
        signal.add(always);
        signal.add(always);
        signal.addOnce(once);
        signal.addOnce(once);
        signal.dispatch("a");
        signal.dispatch("b");
        signal.remove(always);
        signal.dispatch("c");

        // Trace: "a" reaches always and once, "b" reaches only always, and after remove "c"
        // reaches no handler.
        assertEquals(List.of("always a", "once a", "always b"), log);
    }
}
