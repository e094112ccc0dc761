/*
 * Runs a subclass's doWork once on a background executor and moves it through OperationState under
 * this object's monitor. start leaves NOT_STARTED, registers with the owner and queues runWork.
 * runWork picks the end state, and finish then fires the work-done signal, tells the owner,
 * releases waitForCompletion and fires the removed signal, in that order. pause and cancel only
 * set volatile flags. The worker honours them inside checkForInterruption, which waits while
 * paused and throws once cancelled; resume and cancel wake it with notifyAll.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.OperationException;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.signal.SignalFactory;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.BackgroundExecutor;

import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * A unit of background work. It runs doWork once on an executor, reports its progress, and
 * ends COMPLETED, FAILED (with its throwable) or CANCELLED. Its owner is told when it is
 * registered and when it completes; a state-changing operation becomes the owner's current one.
 * Pause and cancel take effect where doWork calls checkForInterruption.
 */
public abstract class Operation<T> {

    /**
     * Thrown by start on an operation that was started before.
     */
    public static class DoubleStartException extends OperationException {
        public DoubleStartException(String message) {
            super(message);
        }
    }

    /**
     * The key this operation presents to the model objects it changes.
     */
    protected final ModificationKey _key = new ModificationKey();

    /**
     * Subclasses set this in their constructor; while it is false, cancel returns false and
     * changes nothing.
     */
    protected boolean _isCancelable = false;

    protected boolean _isPausable = false;

    /**
     * Runs start() when no executor is given; filled by the graph.
     */
    @Inject BackgroundExecutor _defaultExecutor;

    /**
     * Fixed at construction; OperationOwnerDelegate makes a registered state-changing operation
     * its current one.
     */
    private final boolean _isStateChanging;

    private final SignalFactory.SignalImpl<Operation<T>> _workDoneSignal = new SignalFactory.SignalImpl<Operation<T>>();
    private final SignalFactory.SignalImpl<Operation<T>> _removedSignal = new SignalFactory.SignalImpl<Operation<T>>();
    private final SignalFactory.SignalImpl<T> _progressSignal = new SignalFactory.SignalImpl<T>();

    /**
     * Counted down in finish, which releases every thread blocked in waitForCompletion.
     */
    private final CountDownLatch _doneLatch = new CountDownLatch(1);

    private OperationOwner _owner = null;
    /**
     * Keeps registration to at most once, whether it comes from setOwner with registerNow or from
     * start.
     */
    private boolean _registered = false;
    /**
     * Volatile so that getState, isDone and waitForCompletion can read it without the lock;
     * changes are made under the lock.
     */
    private volatile OperationState _state = OperationState.NOT_STARTED;
    private volatile Throwable _throwable = null;
    private volatile boolean _cancelRequested = false;
    private volatile boolean _pauseRequested = false;

    protected Operation(boolean isStateChanging) {
        _isStateChanging = isStateChanging;
    }

    protected abstract void doWork() throws Throwable;

    /**
     * Called once the graph has injected this operation.
     */
    public void postConstruct() {
    }

    public void setOwner(OperationOwner owner) {
        setOwner(owner, false);
    }

    /**
     * With registerNow the owner learns of the operation at once, so it is found as the owner's
     * current operation before it starts; otherwise it is registered when it starts.
     */
    public void setOwner(OperationOwner owner, boolean registerNow) {
        synchronized (this) {
            _owner = owner;
        }
        if (registerNow) {
            registerWithOwner();
        }
    }

    public boolean isStateChanging() {
        return _isStateChanging;
    }

    /**
     * Names the worker thread while doWork runs.
     */
    public String getThreadDescription() {
        return "";
    }

    public void start() throws DoubleStartException {
        start(_defaultExecutor);
    }

    public void start(BackgroundExecutor executor) throws DoubleStartException {
        synchronized (this) {
            // Checked and changed under the lock, so of two concurrent starts only one gets past
            // and the other throws.
            if (_state != OperationState.NOT_STARTED) {
                throw new DoubleStartException(getClass().getSimpleName() + " was already started");
            }
            // A pause requested before start makes the run begin PAUSED, and the worker then
            // blocks at its first checkForInterruption.
            _state = _pauseRequested ? OperationState.PAUSED : OperationState.ACTIVE;
        }
        // Registration comes before the work is queued, so the owner knows the operation before
        // operationComplete can reach it.
        registerWithOwner();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runWork();
            }
        });
    }

    private void registerWithOwner() {
        OperationOwner owner;
        synchronized (this) {
            if (_registered || _owner == null) {
                return;
            }
            _registered = true;
            owner = _owner;
        }
        // The owner is called after the lock is released, so its own locking never nests inside
        // this object's monitor.
        owner.registerOperation(this);
    }

    private void runWork() {
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        // The old name is restored in finally, so the executor's thread gets it back whether
        // doWork returns or throws.
        thread.setName(getClass().getSimpleName() + " " + getThreadDescription());
        Throwable failure = null;
        try {
            // Honours a cancel or pause that arrived between start and the worker picking the job
            // up.
            checkForInterruption();
            doWork();
        } catch (Throwable throwable) {
            failure = throwable;
        } finally {
            thread.setName(threadName);
        }
        synchronized (this) {
            if (_state != OperationState.FAILED) {
                // A requested cancel wins over any failure. The InterruptedException from
                // checkForInterruption, or any other exception thrown after the cancel, ends the
                // run CANCELLED with no throwable recorded.
                if (_cancelRequested) {
                    _state = OperationState.CANCELLED;
                } else if (failure != null) {
                    setState(OperationState.FAILED, failure);
                } else {
                    _state = OperationState.COMPLETED;
                }
            }
            notifyAll();
        }
        if (_state == OperationState.FAILED) {
            DpsLog.w(DpsLogCategory.OPERATIONS, _throwable, "%s failed", getClass().getSimpleName());
        }
        finish();
    }

    private void finish() {
        // The order matters: work-done handlers run first, then the owner drops the operation,
        // then waitForCompletion callers are released, and the removed signal comes last.
        _workDoneSignal.dispatch(this);
        OperationOwner owner;
        synchronized (this) {
            // An operation that was never registered is not reported, so the owner only hears
            // operationComplete for operations it was told about.
            owner = _registered ? _owner : null;
        }
        if (owner != null) {
            owner.operationComplete(this);
        }
        _doneLatch.countDown();
        _removedSignal.dispatch(this);
    }

    /**
     * Lets doWork record FAILED with its own throwable; runWork keeps that state rather than
     * overwriting it.
     */
    protected synchronized void setState(OperationState state, Throwable throwable) {
        _state = state;
        _throwable = throwable;
    }

    public OperationState getState() {
        return _state;
    }

    public Throwable getThrowable() {
        return _throwable;
    }

    public boolean isDone() {
        OperationState state = _state;
        return state == OperationState.COMPLETED || state == OperationState.FAILED || state == OperationState.CANCELLED;
    }

    /**
     * Blocks while the operation is paused; throws InterruptedException once it is cancelled.
     */
    protected void checkForInterruption() throws InterruptedException {
        synchronized (this) {
            // The loop re-checks after every wakeup, so only resume clearing the flag, or a
            // cancel, lets the worker go on.
            while (_pauseRequested && !_cancelRequested) {
                wait();
            }
        }
        if (_cancelRequested) {
            throw new InterruptedException(getClass().getSimpleName() + " was cancelled");
        }
    }

    public boolean pause() {
        synchronized (this) {
            // Pausing an operation that has not started only sets the flag; start then begins it
            // PAUSED.
            if (!_isPausable || _pauseRequested || isDone()) {
                return false;
            }
            _pauseRequested = true;
            if (_state == OperationState.ACTIVE) {
                _state = OperationState.PAUSED;
            }
        }
        return true;
    }

    /**
     * Lets a paused operation go on; an operation that was never started is started.
     */
    public boolean resume() {
        synchronized (this) {
            // A pending pause is cleared and the worker is woken. This path returns true even for
            // an operation still NOT_STARTED, without starting it.
            if (_pauseRequested) {
                _pauseRequested = false;
                if (_state == OperationState.PAUSED) {
                    _state = OperationState.ACTIVE;
                }
                notifyAll();
                return true;
            }
            if (_state != OperationState.NOT_STARTED) {
                return false;
            }
        }
        // start uses the default executor; losing a race with another start gives false instead of
        // an exception.
        try {
            start();
            return true;
        } catch (DoubleStartException e) {
            return false;
        }
    }

    /**
     * An operation that has not started ends CANCELLED at once; a running one ends CANCELLED at
     * its next checkForInterruption.
     */
    public boolean cancel() {
        boolean notStarted;
        synchronized (this) {
            if (!_isCancelable || _cancelRequested || isDone()) {
                return false;
            }
            _cancelRequested = true;
            notStarted = _state == OperationState.NOT_STARTED;
            // Nothing is running, so the operation is finished here on the caller's thread: the
            // signals fire, the owner is told if it was registered, and waiters are released.
            if (notStarted) {
                _state = OperationState.CANCELLED;
            }
            // Wakes a worker blocked in checkForInterruption so that it throws at once.
            notifyAll();
        }
        if (notStarted) {
            finish();
        }
        return true;
    }

    /**
     * Blocks until the operation is done. Waiting on an operation that was never started or
     * cancelled would never return, so it throws instead.
     */
    public void waitForCompletion() throws InterruptedException, OperationException {
        // Any other state waits on the latch, which a cancel of a never-started operation has
        // already released.
        if (_state == OperationState.NOT_STARTED) {
            throw new OperationException(getClass().getSimpleName() + " was never started");
        }
        _doneLatch.await();
    }

    protected void updateProgress(T progress) {
        _progressSignal.dispatch(progress);
    }

    public Signal<T> getProgressSignal() {
        return _progressSignal;
    }

    public Signal<Operation<T>> getWorkDoneSignal() {
        return _workDoneSignal;
    }

    public Signal<Operation<T>> getRemovedSignal() {
        return _removedSignal;
    }
}
