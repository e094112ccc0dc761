/*
 * Inflates the article layout and offers setters that switch its parts: the content, a status
 * message with optional progress and retry, the paywall, and the bar's title, page and next
 * button. Showing content or a paywall hides the status, while showStatus shows it again. When a
 * gesture detector is set, each touch sequence is matched on ACTION_DOWN to the gesture listener
 * under the finger. If one is found, the whole sequence also goes to the detector, and normal view
 * dispatch always follows.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeViewType;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.DpsGestureDetector;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.DpsGestureListener;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.HasOnGestureListener;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.OnGestureListener;
import br.com.normerio.revboaformanoandroid3.content.ScrollView2D;

/**
 * The view of one article: its content, a bar with title, page and next button, a status while the
 * content is not shown, and a place for the paywall. Touches also go to the gesture listener of the
 * page view under the finger.
 */
@SuppressLint("ViewConstructor")
public class ArticleView extends EntityView {

    private final ViewGroup _content;
    private final View _bar;
    private final TextView _title;
    private final TextView _page;
    private final Button _next;
    private final View _status;
    private final View _progress;
    private final TextView _message;
    private final Button _retry;
    private final ViewGroup _paywallContainer;

    /**
     * Both stay null until setGestureDetector is called, and until then touches take only the
     * normal dispatch.
     */
    private DpsGestureDetector _gestureDetector = null;
    private DpsGestureListener _gestureListener = null;
    /**
     * Decided on ACTION_DOWN and kept for the rest of that touch sequence, so move and up events
     * follow the decision made on down.
     */
    private boolean _routingGesture = false;

    public ArticleView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_article, this, true);
        _content = (ViewGroup) findViewById(R.id.article_content);
        _bar = findViewById(R.id.article_bar);
        _title = (TextView) findViewById(R.id.article_title);
        _page = (TextView) findViewById(R.id.article_page);
        _next = (Button) findViewById(R.id.article_next);
        _status = findViewById(R.id.article_status);
        _progress = findViewById(R.id.article_progress);
        _message = (TextView) findViewById(R.id.article_message);
        _retry = (Button) findViewById(R.id.article_retry);
        _paywallContainer = (ViewGroup) findViewById(R.id.article_paywall_container);
    }

    /**
     * The detector and its listener that page gestures are routed through.
     */
    public void setGestureDetector(DpsGestureDetector gestureDetector, DpsGestureListener gestureListener) {
        // dispatchTouchEvent retargets this listener on each down and then feeds the events to
        // this detector.
        _gestureDetector = gestureDetector;
        _gestureListener = gestureListener;
    }

    public void applyChromeStyle(ChromeCustomization chromeCustomization) {
        // The bar and its three children are styled together as the navigation bar.
        chromeCustomization.registerViews(ChromeViewType.NAVIGATION_BAR_STYLE, _bar, _title, _page, _next);
    }

    public void setTitle(CharSequence title) {
        _title.setText(title);
    }

    /**
     * The page shown, e.g. "2 / 5"; null hides it.
     */
    public void setPageIndicator(CharSequence text) {
        _page.setText(text);
        // GONE rather than invisible, so the bar's layout closes the gap.
        _page.setVisibility(text != null ? VISIBLE : GONE);
    }

    /**
     * A null listener hides the next-article button.
     */
    public void setOnNextListener(OnClickListener listener) {
        _next.setOnClickListener(listener);
        _next.setVisibility(listener != null ? VISIBLE : GONE);
    }

    /**
     * Shows the content in place of the status.
     */
    public void setContent(View content) {
        // Old content is always removed first, so a null argument clears the content and leaves
        // the status as it was.
        _content.removeAllViews();
        if (content != null) {
            _content.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            _status.setVisibility(GONE);
        }
    }

    /**
     * Shows a message over the content area.
     *
     * @param inProgress shows the progress wheel
     * @param retry      shows the retry button with this listener, when not null
     */
    public void showStatus(CharSequence message, boolean inProgress, OnClickListener retry) {
        _message.setText(message);
        _progress.setVisibility(inProgress ? VISIBLE : GONE);
        // A null retry clears the old listener as well as hiding the button.
        _retry.setOnClickListener(retry);
        _retry.setVisibility(retry != null ? VISIBLE : GONE);
        _status.setVisibility(VISIBLE);
    }

    /**
     * Shows the paywall over the article in place of the status; null removes it.
     */
    public void setPaywall(View paywall) {
        // Any previous paywall is removed first, so at most one is shown.
        _paywallContainer.removeAllViews();
        if (paywall != null) {
            // Full width, its own height, centered in the container.
            _paywallContainer.addView(paywall, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            _paywallContainer.setVisibility(VISIBLE);
            _status.setVisibility(GONE);
        } else {
            _paywallContainer.setVisibility(GONE);
        }
    }

    public ViewGroup getPaywallContainer() {
        return _paywallContainer;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a detector, touches go straight to the normal dispatch.
        if (_gestureDetector != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The event's x and y are relative to this view, which is the coordinate space
                // findGestureListener expects.
                final OnGestureListener target = findGestureListener(this, ev.getX(), ev.getY());
                // Set to false when nothing is found, so a later sequence is not sent to an old
                // target.
                _routingGesture = target != null;
                if (_routingGesture) {
                    _gestureListener.setTarget(target);
                }
            }
            if (_routingGesture) {
                // The detector sees the event before the children do, and its result does not
                // affect whether they get it.
                _gestureDetector.onTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The gesture listener of the deepest view under the point (in view's coordinates) that has
     * one. Hidden (not gone) views count: a hidden web view is loaded by a tap. A ScrollView2D
     * stands for its page: it passes gestures on to the page's listener and zooms on a double tap
     * that the page does not take.
     */
    private static OnGestureListener findGestureListener(View view, float x, float y) {
        // The search stops here, so views inside a ScrollView2D are never examined.
        if (view instanceof ScrollView2D) {
            return (ScrollView2D) view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            // Last child first, because later children are drawn on top.
            for (int i = group.getChildCount() - 1; i >= 0; --i) {
                final View child = group.getChildAt(i);
                // Only GONE is skipped; INVISIBLE children are still searched.
                if (child.getVisibility() == GONE) {
                    continue;
                }
                // Converts into the child's coordinates, allowing for the parent's scroll: y 300
                // in a group scrolled by 200, with a child at top 400, gives childY 100.
                final float childX = x + group.getScrollX() - child.getLeft();
                final float childY = y + group.getScrollY() - child.getTop();
                // The right and bottom edges are exclusive.
                if (childX >= 0 && childY >= 0 && childX < child.getWidth() && childY < child.getHeight()) {
                    final OnGestureListener listener = findGestureListener(child, childX, childY);
                    // A hit child with no listener inside lets the search go on to the children
                    // below it.
                    if (listener != null) {
                        return listener;
                    }
                }
            }
        }
        // When nothing deeper was found, the view's own listener is used, which may be null.
        return view instanceof HasOnGestureListener ? ((HasOnGestureListener) view).getOnGestureListener() : null;
    }
}
