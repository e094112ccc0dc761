/*
 * Holds one content view sized to its natural dimensions times _scale. The content is centered
 * while smaller than the container; otherwise it is panned through the view's scroll offset,
 * clamped to the scaled size minus the container size. Touches feed the shared DpsGestureDetector,
 * and on each ACTION_DOWN its DpsGestureListener is pointed at this view, which receives the
 * gesture, double-tap and scale callbacks. A zoom changes _scale, re-scrolls to keep the focus
 * point fixed and requests a layout, and onMeasure and onLayout then resize and place the content.
 * The first measure after setContentView fits the whole content and sets the zoom limits.
 */
package br.com.normerio.revboaformanoandroid3.content;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.DpsGestureDetector;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.DpsGestureListener;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.HasOnDoubleTapListener;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.HasOnGestureListener;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.OnGestureListener;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.utils.concurrent.ThreadUtils;
import br.com.normerio.revboaformanoandroid3.utils.factories.ScrollerFactory;

import javax.inject.Inject;

/**
 * A container that scrolls one content view in two dimensions and zooms it with a pinch or double
 * tap (root of view_scrollview2d); the content may take part through HasOnGestureListener and
 * HasOnDoubleTapListener.
 */
public class ScrollView2D extends FrameLayout implements OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Told when the scale changes; scaleEnded is true once a pinch or double-tap zoom is over.
     */
    public interface OnScaleChangedListener {
        void onScaleChanged(ScrollView2D scrollView, float scale, boolean scaleEnded);
    }

    /**
     * Upper zoom limit as a multiple of the fit scale, e.g. a fit of 0.5 allows up to 2.
     */
    private static final float MAX_SCALE_FACTOR = 4f;
    /**
     * Double-tap zoom target as a multiple of the fit scale, capped by the maximum.
     */
    private static final float DOUBLE_TAP_SCALE_FACTOR = 2.5f;

    @Inject ThreadUtils _threadUtils;
    @Inject DpsGestureDetector _gestureDetector;
    @Inject ScrollerFactory _scrollerFactory;

    private final DpsGestureListener _gestureListener;
    private final OverScroller _scroller;

    private View _content;
    private int _contentWidth;
    private int _contentHeight;
    private float _scale = 1f;
    private float _minScale = 1f;
    private float _maxScale = MAX_SCALE_FACTOR;
    /**
     * True until the first measure after setContentView recomputes the fit scale and limits.
     */
    private boolean _fitOnLayout = true;
    /**
     * Set once a scroll gesture moves the content. It is cleared by onUp or the next ACTION_DOWN,
     * and while it is set children get no more of the touch stream.
     */
    private boolean _dragging = false;
    /**
     * Guards the single ACTION_CANCEL sent to children once a drag or pinch takes over.
     */
    private boolean _childrenCancelled = false;
    /**
     * Decided on each ACTION_DOWN and kept for the rest of that gesture.
     */
    private boolean _feedDetector = true;
    private OnScaleChangedListener _scaleListener;

    public ScrollView2D(Context context) {
        this(context, null);
    }

    public ScrollView2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // dispatchTouchEvent points this listener at the view on every ACTION_DOWN.
        _gestureListener = MainApplication.getApplication().getApplicationGraph().get(DpsGestureListener.class);
        // Uses _scrollerFactory, so it must come after the inject call above.
        _scroller = _scrollerFactory.createOverScroller(context);
        setClipChildren(true);
    }

    /**
     * Shows the view as the content, of natural size width x height, fitted to the container on
     * the next layout.
     */
    public void setContentView(View content, int width, int height) {
        removeAllViews();
        _content = content;
        // Sizes below 1 become 1, so the fit ratios in onMeasure stay finite.
        _contentWidth = Math.max(1, width);
        _contentHeight = Math.max(1, height);
        _fitOnLayout = true;
        // The layout params carry the natural size, but onMeasure measures the content to its
        // scaled size.
        addView(content, new LayoutParams(_contentWidth, _contentHeight));
        scrollTo(0, 0);
    }

    public void setOnScaleChangedListener(OnScaleChangedListener listener) {
        _scaleListener = listener;
    }

    /**
     * The part of the content on screen, in the content's natural (unscaled) coordinates.
     */
    public void getVisibleContentRect(Rect out) {
        // Scroll minus the centering offset, floored at 0, is where the visible area starts in
        // scaled pixels; dividing by _scale converts to natural units. For example, scale 2,
        // scroll x 300, no offset and a 500-wide view give left 150, and right 400 when the scaled
        // content is at least 800 wide.
        final int left = Math.max(0, getScrollX() - offsetX());
        final int top = Math.max(0, getScrollY() - offsetY());
        out.set(Math.round(left / _scale), Math.round(top / _scale),
                Math.round(Math.min(scaledWidth(), left + getWidth()) / _scale),
                Math.round(Math.min(scaledHeight(), top + getHeight()) / _scale));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The container takes the size its parent offers; the content's size does not affect it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        if (_content != null) {
            if (_fitOnLayout && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
                // The smaller ratio is used so the whole content shows. For example, a 1000x2000
                // content in a 500x800 container gives min(0.5, 0.4) = 0.4, a maximum of 1.6 and a
                // starting scale of 0.4.
                _minScale = Math.min(getMeasuredWidth() / (float) _contentWidth, getMeasuredHeight() / (float) _contentHeight);
                _maxScale = _minScale * MAX_SCALE_FACTOR;
                _scale = _minScale;
                _fitOnLayout = false;
                // Reported as an ended change, since the fitted scale is settled rather than
                // mid-gesture.
                notifyScaleChanged(true);
            }
            // Measured to exactly the scaled size on every pass, so a zoom takes effect through
            // the requestLayout in zoomTo.
            _content.measure(MeasureSpec.makeMeasureSpec(scaledWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(scaledHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (_content != null) {
            final int x = offsetX();
            final int y = offsetY();
            _content.layout(x, y, x + scaledWidth(), y + scaledHeight());
            // After a zoom or resize the old scroll may lie outside the new range, so it is pulled
            // back in.
            clampScroll();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any running fling and resets the per-gesture flags.
            _scroller.forceFinished(true);
            _dragging = false;
            _childrenCancelled = false;
            // An ArticleView parent has fed the shared detector this event already.
            _feedDetector = !_gestureDetector.isDpsHandlingPointer();
            _gestureListener.setTarget(this);
        }
        if (_feedDetector) {
            _gestureDetector.onTouchEvent(event);
        }
        // Once a drag or pinch is under way, children get one ACTION_CANCEL built from the current
        // event and nothing after it, so a press inside the content does not turn into a click.
        if (_dragging || _gestureDetector.isScaling()) {
            if (!_childrenCancelled) {
                _childrenCancelled = true;
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        super.dispatchTouchEvent(event);
        // Returns true in every case, so this view keeps receiving the rest of the gesture whether
        // or not a child handled the event.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets the shared detector only when this view is its current target, leaving another
        // view's gesture alone.
        if (_gestureListener.getTarget() == this) {
            _gestureDetector.reset();
        }
    }

    /**
     * A zoomed content that can still move that way keeps the pan from the pagers around it.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // With nothing to scroll both directions give false; at the fit scale, for example,
        // maxScrollX is 0.
        return direction < 0 ? getScrollX() > 0 : direction > 0 && getScrollX() < maxScrollX();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? getScrollY() > 0 : direction > 0 && getScrollY() < maxScrollY();
    }

    @Override
    public void computeScroll() {
        if (_scroller.computeScrollOffset()) {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            clampScroll();
            postInvalidateOnAnimation();
        }
    }

    /*
     * Gestures, forwarded by the shared DpsGestureListener.
     */

    @Override
    public boolean onDown(MotionEvent e) {
        OnGestureListener content = contentGestureListener();
        if (content != null) {
            content.onDown(e);
        }
        return true;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        _dragging = false;
        OnGestureListener content = contentGestureListener();
        return content != null && content.onUp(e);
    }

    @Override
    public Vector2D allowScroll(Vector2D scrollDelta) {
        OnGestureListener content = contentGestureListener();
        return content != null ? content.allowScroll(scrollDelta) : scrollDelta;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Distances are rounded to whole pixels before the content may trim them. A zero result on
        // both axes is not counted as a drag.
        Vector2D allowed = allowScroll(new Vector2D(Math.round(distanceX), Math.round(distanceY)));
        if (allowed == null || (allowed.x == 0 && allowed.y == 0)) {
            return false;
        }
        _dragging = true;
        scrollBy(allowed.x, allowed.y);
        clampScroll();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocity is negated because a finger moving right scrolls the view left. The fling is
        // bounded to the clamped scroll range and advanced by computeScroll.
        _scroller.fling(getScrollX(), getScrollY(), -Math.round(velocityX), -Math.round(velocityY),
                0, maxScrollX(), 0, maxScrollY());
        postInvalidateOnAnimation();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        GestureDetector.OnDoubleTapListener content = contentDoubleTapListener();
        return content != null && content.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        GestureDetector.OnDoubleTapListener content = contentDoubleTapListener();
        if (content != null && content.onDoubleTap(e)) {
            return true;
        }
        // Toggles the zoom. Above 1.1 times the fit scale it returns to fit; otherwise it zooms to
        // 2.5 times fit, capped at the maximum. For example, with fit 0.4 a tap at 0.4 goes to
        // 1.0, and a tap at 0.9 goes back to 0.4.
        float target = _scale > _minScale * 1.1f ? _minScale : Math.min(_maxScale, _minScale * DOUBLE_TAP_SCALE_FACTOR);
        zoomTo(target, e.getX(), e.getY());
        // Reported as ended because a double-tap zoom is a single step, unlike a pinch.
        notifyScaleChanged(true);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Declines the pinch when there is no content to zoom.
        return _content != null;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The detector's factor is relative to the previous scale event, so it multiplies the
        // current scale; each step is reported as not yet ended.
        zoomTo(_scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        notifyScaleChanged(false);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        DpsLog.v(DpsLogCategory.GESTURE, "Scale ended at %.2f", _scale);
        notifyScaleChanged(true);
    }

    /**
     * Scales the content keeping the content point under (focusX, focusY) in place.
     */
    private void zoomTo(float scale, float focusX, float focusY) {
        if (_content == null) {
            return;
        }
        final float newScale = Math.max(_minScale, Math.min(_maxScale, scale));
        // Finds the content point under the focus at the old scale, then picks the scroll that
        // keeps it there at the new scale. offsetX and offsetY are read again after _scale
        // changes, so the new centering applies. For example, focus 100, scroll 0, no offset,
        // scale 1 to 2: content point 100 moves to 200, so the scroll becomes 100.
        final float contentX = (getScrollX() + focusX - offsetX()) / _scale;
        final float contentY = (getScrollY() + focusY - offsetY()) / _scale;
        _scale = newScale;
        scrollTo(Math.round(contentX * _scale + offsetX() - focusX), Math.round(contentY * _scale + offsetY() - focusY));
        clampScroll();
        requestLayout();
    }

    private void notifyScaleChanged(final boolean scaleEnded) {
        final OnScaleChangedListener listener = _scaleListener;
        if (listener == null) {
            return;
        }
        // Captured now, so the listener gets this change's scale even if more zooming happens
        // before the posted call runs.
        final float scale = _scale;
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onScaleChanged(ScrollView2D.this, scale, scaleEnded);
            }
        });
    }

    private OnGestureListener contentGestureListener() {
        return _content instanceof HasOnGestureListener ? ((HasOnGestureListener) _content).getOnGestureListener() : null;
    }

    private GestureDetector.OnDoubleTapListener contentDoubleTapListener() {
        return _content instanceof HasOnDoubleTapListener ? ((HasOnDoubleTapListener) _content).getOnDoubleTapListener() : null;
    }

    private int scaledWidth() {
        return Math.round(_contentWidth * _scale);
    }

    private int scaledHeight() {
        return Math.round(_contentHeight * _scale);
    }

    private int offsetX() {
        // Half the free space while the scaled content is narrower than the container, else 0; a
        // 400-wide content in a 500-wide view is offset by 50.
        return Math.max(0, (getWidth() - scaledWidth()) / 2);
    }

    private int offsetY() {
        return Math.max(0, (getHeight() - scaledHeight()) / 2);
    }

    private int maxScrollX() {
        // Zero when the scaled content fits, which stops both dragging and flinging on that axis.
        return Math.max(0, scaledWidth() - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, scaledHeight() - getHeight());
    }

    private void clampScroll() {
        final int x = Math.max(0, Math.min(maxScrollX(), getScrollX()));
        final int y = Math.max(0, Math.min(maxScrollY(), getScrollY()));
        if (x != getScrollX() || y != getScrollY()) {
            scrollTo(x, y);
        }
    }
}
