/*
 * Starts timing the scroll manager's current focus element at construction, then listens to the
 * manager's position-changed signal; each change to a different element closes the running dwell
 * and opens a new one. Closing a dwell reports the elapsed seconds through
 * ArticleEvents.trackPreview, but only for an Article whose access state is metered. Other
 * elements, and a null focus, are timed but never reported. The focus element and its start time
 * are the shared state, and changes to them go through the synchronized onFocusChanged.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.paywall;

import android.os.SystemClock;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.analytics.ArticleEvents;
import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.controller.CollectionScrollPositionManager;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.CollectionScrollPosition;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;
import br.com.normerio.revboaformanoandroid3.model.joins.CollectionElement;
import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;

import javax.inject.Inject;

/**
 * Measures how long the reader dwells on each metered article of a collection context (the time it
 * stays the focus element) and reports that preview time when the focus moves on.
 */
public class MeteringDwellManager {
    @Inject ArticleEvents _articleEvents;

    private final CollectionContext _collectionContext;
    private CollectionElement _focusElement;
    private long _focusStartMillis;

    public MeteringDwellManager(CollectionContext collectionContext, CollectionScrollPositionManager scrollPositionManager) {
        // Injection runs first, so _articleEvents is set before any dwell can end.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _collectionContext = collectionContext;
        CollectionScrollPosition position = scrollPositionManager.getScrollPosition();
        startDwell(position != null ? position.getFocusElement() : null);
        scrollPositionManager.getPositionChangedSignal().add(_positionChangedHandler);
    }

    private synchronized void onFocusChanged(CollectionElement focusElement) {
        // Identity comparison: a position change that keeps the same element object leaves the
        // dwell running, so scroll updates within one article do not split it into several
        // reports.
        if (focusElement == _focusElement) {
            return;
        }
        endDwell();
        startDwell(focusElement);
    }

    private void startDwell(CollectionElement focusElement) {
        _focusElement = focusElement;
        // elapsedRealtime is monotonic and keeps counting in deep sleep, so changes to the wall
        // clock cannot distort the dwell.
        _focusStartMillis = SystemClock.elapsedRealtime();
    }

    private void endDwell() {
        if (_focusElement == null) {
            return;
        }
        final ContentElement<?> content = _focusElement.getContentElement();
        if (content instanceof Article && ContentElement.ACCESS_STATE_METERED.equals(content.getAccessState())) {
            // Converts milliseconds to seconds as a double: 12,500 ms between start and end gives
            // 12.5 s.
            final double seconds = (SystemClock.elapsedRealtime() - _focusStartMillis) / 1000.0;
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Dwelled %.1f s on metered %s in %s", seconds,
                    content.getName(), _collectionContext.getCollection().getName());
            _articleEvents.trackPreview(content, seconds);
        }
    }

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _positionChangedHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            // A null new position ends the current dwell and starts one on null, which endDwell
            // later skips.
            CollectionScrollPosition position = (CollectionScrollPosition) change.getNewValue();
            onFocusChanged(position != null ? position.getFocusElement() : null);
        }
    };
}
