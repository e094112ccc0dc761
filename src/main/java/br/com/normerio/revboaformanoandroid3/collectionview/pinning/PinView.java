/*
 * Keeps the pin button, progress bar and cancel button in step with a collection's pin state and
 * with the pin operation the view follows. postConstruct must run before setCollection, which
 * subscribes to the collection's changes and follows a pin already running; destroy undoes both.
 * Clicks go to PinManager and record analytics. Progress events, end events and pin state changes
 * may arrive off the UI thread, so every view update is posted to it. updateState sets all
 * visibilities and the button label from the pin state, plus whether the followed operation still
 * runs.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.pinning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.ViewerException;
import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.analytics.CollectionEvents;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeStyleDescriptor;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.operation.Operation;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.OperationState;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * The pin button of a collection (root of view_pin_button): download the collection for offline
 * reading, follow the download's progress, cancel it, retry after an error, or remove it.
 */
public class PinView extends LinearLayout {
    /**
     * Resolution of the bar: a progress fraction of 0.375 becomes 38.
     */
    private static final int PROGRESS_MAX = 100;

    /**
     * Set by postConstruct; setCollection and the click handlers use them, so they must be set
     * first.
     */
    private PinManager _pinManager;
    private ThreadUtils _threadUtils;
    private CollectionEvents _collectionEvents;

    private Button _pinButton;
    private ProgressBar _progress;
    private View _cancelButton;

    private CollectionElement _collectionElement;
    private FilteredCollection _collection;
    /**
     * The operation whose progress and end this view listens to, or null when it follows none.
     */
    private Operation<OperationProgress> _pinOperation;

    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _pinButton = (Button) findViewById(R.id.pin_button);
        _progress = (ProgressBar) findViewById(R.id.pin_progress);
        _cancelButton = findViewById(R.id.pin_cancel);
        // A fixed maximum lets showProgress scale a fraction onto the bar.
        _progress.setMax(PROGRESS_MAX);

        _pinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinButtonClicked();
            }
        });
        _cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPin();
            }
        });
    }

    public void postConstruct(PinManager pinManager, ThreadUtils threadUtils, CollectionEvents collectionEvents,
                              ChromeStyleDescriptor styleDescriptor) {
        _pinManager = pinManager;
        _threadUtils = threadUtils;
        _collectionEvents = collectionEvents;
        // A null style or null colors leave the layout's own colors in place.
        if (styleDescriptor != null) {
            if (styleDescriptor.backgroundColor != null) {
                setBackgroundColor(styleDescriptor.backgroundColor);
            }
            if (styleDescriptor.primaryColor != null) {
                _pinButton.setTextColor(styleDescriptor.primaryColor);
            }
        }
    }

    /**
     * Binds the view to the collection shown through collectionElement; a pin already running for
     * it is followed.
     */
    public void setCollection(CollectionElement collectionElement, FilteredCollection collection) {
        _collectionElement = collectionElement;
        _collection = collection;
        // Pin state changes, such as a pin started from elsewhere or an unpin that ends, reach
        // updateState through this handler.
        _collection.getChangedSignal().add(_collectionChangedHandler);
        Operation<OperationProgress> running = _pinManager.getPinOperation(collection);
        // A done operation is not followed; the pin state alone then sets the view.
        if (running != null && !running.isDone()) {
            follow(running);
        }
        updateState();
    }

    /**
     * Stops listening to the collection and its pin.
     */
    public void destroy() {
        if (_collection != null) {
            _collection.getChangedSignal().remove(_collectionChangedHandler);
        }
        stopFollowing();
    }

    private void onPinButtonClicked() {
        if (_collection == null) {
            return;
        }
        // Only PINNED unpins; every other state starts a pin, including PINNED_WITH_ERROR, which
        // is how the retry label works.
        if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            DpsLog.d(DpsLogCategory.PINNING, "Reader removes the download of %s", _collection.getId());
            _pinManager.unpin(_collection);
        } else {
            DpsLog.d(DpsLogCategory.PINNING, "Reader downloads %s", _collection.getId());
            _collectionEvents.trackDownloadStart(_collection);
            // PinManager returns an already running pin for the collection, so the view follows
            // that same operation.
            follow(_pinManager.pin(_collection, _collectionElement, false));
        }
        // Called right away, so the progress bar and cancel button show before the first event
        // arrives.
        updateState();
    }

    private void cancelPin() {
        // Analytics are recorded only when a pin was running and got cancelled.
        if (_collection != null && _pinManager.cancelPin(_collection.getId())) {
            _collectionEvents.trackDownloadTerminatedByUserCancellation(_collection);
        }
        updateState();
    }

    private void follow(Operation<OperationProgress> operation) {
        // Detaches from the previous operation so its events no longer reach this view.
        stopFollowing();
        _progress.setProgress(0);
        _pinOperation = operation;
        operation.getProgressSignal().add(_progressHandler);
        operation.getWorkDoneSignal().add(_pinDoneHandler);
        // An operation that is already done when followed gets the end handler called directly.
        if (operation.isDone()) {
            _pinDoneHandler.onDispatch(operation);
        }
    }

    private void stopFollowing() {
        if (_pinOperation != null) {
            _pinOperation.getProgressSignal().remove(_progressHandler);
            _pinOperation.getWorkDoneSignal().remove(_pinDoneHandler);
            _pinOperation = null;
        }
    }

    private void updateState() {
        if (_collection == null) {
            return;
        }
        final FilteredCollection.PinState state = _collection.getPinState();
        // Either an in-progress state or a live followed operation is enough, e.g. PINNED with a
        // running operation still shows the bar and the cancel button.
        final boolean inProgress = state == FilteredCollection.PinState.PIN_IN_PROGRESS
                || state == FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT
                || (_pinOperation != null && !_pinOperation.isDone());
        _progress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        _cancelButton.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        _pinButton.setVisibility(inProgress ? View.GONE : View.VISIBLE);
        // The label depends on the state only, and the button is hidden anyway while in progress.
        if (state == FilteredCollection.PinState.PINNED) {
            _pinButton.setText(R.string.pin_remove);
        } else if (state == FilteredCollection.PinState.PINNED_WITH_ERROR) {
            _pinButton.setText(R.string.pin_retry);
        } else {
            _pinButton.setText(R.string.pin_download);
        }
    }

    private void showProgress(OperationProgress progress) {
        // A zero maximum gives an indeterminate bar, as in the notification.
        if (progress != null && progress.getMaxProgress() > 0) {
            _progress.setIndeterminate(false);
            // The percent is treated as a fraction of 1: 0.42 times 100 gives 42.
            _progress.setProgress((int) Math.round(progress.getProgressPercent() * PROGRESS_MAX));
        } else {
            _progress.setIndeterminate(true);
        }
    }

    private final Signal.Handler<OperationProgress> _progressHandler = new Signal.Handler<OperationProgress>() {
        @Override
        public void onDispatch(final OperationProgress progress) {
            // Progress may be dispatched off the UI thread, so the bar is set through a posted
            // task.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(progress);
                }
            });
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _pinDoneHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            // Analytics are sent on the dispatching thread; only the view work is posted.
            final FilteredCollection collection = _collection;
            // A cancelled pin records nothing here, because cancelPin records that case itself.
            if (operation.getState() == OperationState.COMPLETED) {
                _collectionEvents.trackDownloadCompleteByPinning(collection);
            } else if (operation.getState() == OperationState.FAILED) {
                Throwable throwable = operation.getThrowable();
                // Out-of-space failures are told apart from every other error, including other
                // ViewerException codes.
                if (throwable instanceof ViewerException && ((ViewerException) throwable).code == ViewerExceptionCode.NOT_ENOUGH_SPACE) {
                    _collectionEvents.trackDownloadTerminatedByNoStorage(collection);
                } else {
                    _collectionEvents.trackDownloadTerminatedByError(collection);
                }
            }
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Detaches from the ended operation, then lets the pin state alone set the
                    // view.
                    stopFollowing();
                    updateState();
                }
            });
        }
    };

    private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangedHandler = new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> changes) {
            for (PropertyChange<Collection> change : changes) {
                // Only pin state changes matter; one posted update per list of changes is enough,
                // hence the return.
                if ("pinState".equals(change.getPropertyName())) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateState();
                        }
                    });
                    return;
                }
            }
        }
    };
}
