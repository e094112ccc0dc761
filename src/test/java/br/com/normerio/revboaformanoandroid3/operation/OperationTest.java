/*
 * Unit tests of the Operation framework, run on a real BackgroundExecutor with hand-written
 * doubles. SignInOperation and SignOutOperation get a Provider written straight into their
 * _authenticationProvider field. An Owner subclass of OperationOwnerDelegate records how the
 * state-changing operation is handed over. Operations are started on the executor and joined with
 * waitForCompletion before their state, throwable and recorded calls are checked, so lists shared
 * with worker threads are synchronized. Looping exercises pause, resume and cancel at
 * checkForInterruption, and an anonymous OperationList shows which items are skipped, which
 * failures are tolerated and which failure ends the list.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.normerio.revboaformanoandroid3.AppTestCase;
import br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OperationTest extends AppTestCase {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own executor.
     */
    private final BackgroundExecutor _executor = new BackgroundExecutor();

    /** A provider that accepts one password and records the calls it gets. */
    private static class Provider implements AuthenticationProvider {
        /**
         * Written on the worker thread and read on the test thread, hence the synchronized list.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        public boolean isAuthenticated() { return false; }
        public boolean isAuthenticationUsingWebView() { return false; }
        public boolean isAuthenticationEnabled() { return true; }
        /**
         * Any password but the accepted one throws, and the operation is expected to end FAILED
         * with this exception as its throwable.
         */
        public boolean authenticate(String authId, String password, String cookie) throws Exception {
            calls.add("authenticate " + authId);
            if (!"secret".equals(password)) {
                throw new Exception("wrong password");
            }
            return true;
        }
        public void logout() { calls.add("logout"); }
        /**
         * Returns a new signal on every call, so a handler added to one returned signal is not on
         * the next.
         */
        public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal() { return new SignalFactory.SignalImpl<PropertyChange<AuthenticationProvider>>(); }
    }

    /** Records what the owner is told, in order. */
    private static class Owner extends OperationOwnerDelegate {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        Owner() { super(null); }
        @Override
        protected void onStateChangingOperationChange(Operation oldOperation, Operation newOperation) {
            // Records each handover as old>new, with - for null: "->new" when an operation takes
            // over from none, and "old>-" when it lets go.
            events.add((oldOperation == null ? "-" : "old") + ">" + (newOperation == null ? "-" : "new"));
        }
    }

    /**
     * The provider is set directly on the field, so no object graph is involved; setOwner is
     * called without registering the operation as current.
     */
    private SignInOperation signIn(Provider provider, String password, Owner owner) {
        SignInOperation operation = new SignInOperation("reader", password);
        operation._authenticationProvider = provider;
        operation.setOwner(owner);
        return operation;
    }

    @Test
    public void signInCompletesTellsItsOwnerAndRefusesASecondStart() throws Exception {
        Provider provider = new Provider();
        Owner owner = new Owner();
        SignInOperation operation = signIn(provider, "secret", owner);
        final List<Operation<Void>> done = new ArrayList<Operation<Void>>();
        operation.getWorkDoneSignal().add(new Signal.Handler<Operation<Void>>() {
            @Override
            public void onDispatch(Operation<Void> data) {
                done.add(data);
            }
        });

        operation.start(_executor);
        operation.waitForCompletion();

        assertEquals(OperationState.COMPLETED, operation.getState());
        assertNull(operation.getThrowable());
        assertEquals(Collections.singletonList("authenticate reader"), provider.calls);
        assertEquals(Collections.singletonList(operation), done);
        // The owner sees the operation arrive and then leave; after that it holds no current
        // operation, and the finished operation's key no longer validates.
        assertEquals(List.of("->new", "old>-"), owner.events);
        assertNull(owner.getCurrentStateChangingOperation());
        assertFalse(owner.validateKey(operation._key));
        // An operation passed to setOwner(owner, true) becomes current and its key validates
        // before it is ever started.
        SignInOperation registered = signIn(provider, "secret", owner);
        registered.setOwner(owner, true);
        assertSame(registered, owner.getCurrentStateChangingOperation());
        assertTrue(owner.validateKey(registered._key));
        // A finished operation cannot run again: a second start throws DoubleStartException.
        try {
            operation.start(_executor);
            fail("a second start must be refused");
        } catch (Operation.DoubleStartException expected) {
        }
    }

    @Test
    public void failedSignInKeepsItsThrowableAndSignOutLogsOut() throws Exception {
        Provider provider = new Provider();
        SignInOperation operation = signIn(provider, "wrong", new Owner());
        operation.start(_executor);
        operation.waitForCompletion();
        assertEquals(OperationState.FAILED, operation.getState());
        assertEquals("wrong password", operation.getThrowable().getMessage());

        SignOutOperation signOut = new SignOutOperation();
        signOut._authenticationProvider = provider;
        signOut.start(_executor);
        signOut.waitForCompletion();
        assertEquals(OperationState.COMPLETED, signOut.getState());
        // contains rather than equals, because the same provider's list also holds the earlier
        // authenticate call.
        assertTrue(provider.calls.contains("logout"));
    }

    /** Loops at checkForInterruption until it is cancelled, counting its rounds. */
    private static class Looping extends Operation<OperationProgress> {
        /**
         * volatile because the worker increments it while the test thread reads it; only the
         * worker writes.
         */
        volatile int rounds = 0;
        /**
         * Released after the first full round, so the test pauses only once doWork is really
         * running.
         */
        final CountDownLatch running = new CountDownLatch(1);
        Looping() {
            super(false);
            _isCancelable = true;
            _isPausable = true;
        }
        @Override
        protected void doWork() throws Throwable {
            while (true) {
                // The only place where a pause holds and a cancel ends the loop; without it doWork
                // would never return.
                checkForInterruption();
                rounds++;
                running.countDown();
                Thread.sleep(2);
            }
        }
    }

    @Test
    public void pauseHoldsAndCancelEndsTheWorkAtCheckForInterruption() throws Exception {
        Looping operation = new Looping();
        operation.start(_executor);
        assertTrue(operation.running.await(5, TimeUnit.SECONDS));
        assertTrue(operation.pause());
        assertEquals(OperationState.PAUSED, operation.getState());
        // Two samples taken 50 ms apart must match, which shows no round ran while paused.
        Thread.sleep(50);
        int paused = operation.rounds;
        Thread.sleep(50);
        assertEquals(paused, operation.rounds);
        assertTrue(operation.resume());
        // After resume, cancel stops the loop at its next checkForInterruption and the state ends
        // CANCELLED; a second cancel on the ended operation returns false.
        assertTrue(operation.cancel());
        operation.waitForCompletion();
        assertEquals(OperationState.CANCELLED, operation.getState());
        assertFalse(operation.cancel());

        try {
            // Waiting on an operation that was never started throws OperationException instead of
            // blocking.
            new Looping().waitForCompletion();
            fail("waiting on an operation never started must throw");
        } catch (br.com.normerio.revboaformanoandroid3.operation.exceptions.OperationException expected) {
        }
    }

    /** A step that records its name and fails when told to. */
    private Operation<OperationProgress> step(final List<String> log, final String name, final boolean fails) throws Exception {
        // Each step starts on the executor as soon as it is built, so submitOperation gives the
        // list an operation that is already running.
        Operation<OperationProgress> operation = new Operation<OperationProgress>(true) {
            @Override
            protected void doWork() throws Throwable {
                log.add(name);
                if (fails) {
                    throw new IllegalStateException(name + " failed");
                }
            }
        };
        operation.start(_executor);
        return operation;
    }

    @Test
    public void operationListRunsItemsInOrderAndStopsOnATerminalFailure() throws Exception {
        final List<String> log = Collections.synchronizedList(new ArrayList<String>());
        OperationList list = new OperationList() {
            @Override
            protected OperationListItem[] getItems() {
                // Expected trace: first runs; skipped is not needed, so it is never submitted;
                // tolerated fails but is not terminal, so onFailure runs and the list goes on;
                // terminal fails and is terminal, so the list stops FAILED with that throwable;
                // never is not reached.
                return new OperationListItem[] {
                        item("first", false, true, true),
                        item("skipped", false, false, true),
                        item("tolerated", true, true, false),
                        item("terminal", true, true, true),
                        item("never", false, true, true)};
            }

            private OperationListItem item(final String name, final boolean fails, final boolean needed, final boolean terminal) {
                return new OperationListItem() {
                    public boolean needsToPerformOperation() { return needed; }
                    public Operation<OperationProgress> submitOperation() throws Exception { return step(log, name, fails); }
                    public void onFailure(Operation op) { log.add("onFailure " + name); }
                    public boolean isFailureTerminal() { return terminal; }
                };
            }
        };
        list.start(_executor);
        list.waitForCompletion();

        // Each onFailure entry follows the step's own name, so the callback runs after the step
        // has failed.
        assertEquals(List.of("first", "tolerated", "onFailure tolerated", "terminal", "onFailure terminal"), log);
        assertEquals(OperationState.FAILED, list.getState());
        assertEquals("terminal failed", list.getThrowable().getMessage());
    }
}
