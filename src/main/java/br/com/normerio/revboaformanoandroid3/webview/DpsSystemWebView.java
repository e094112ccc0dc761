/*
 * A WebView that lets its callback veto touches, reports scrolls back to it and keeps the current
 * scroll limits for canScroll(). The limits are recomputed on the UI thread after every scroll
 * change and every computeScroll(), and held in volatile fields so the bridge thread reads fresh
 * values without calling the view.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

/**
 * The system web view behind article pages and web overlays, built by DpsCordovaWebViewFactory;
 * touches go to its callback first.
 */
@SuppressLint("ViewConstructor")
public class DpsSystemWebView extends WebView implements JavascriptEventHandler {

    /**
     * The name the page script reaches the DpsWebViewJavascriptInterface under.
     */
    public static final String JAVASCRIPT_INTERFACE_NAME = "dpsBridge";

    private final IDpsWebViewSetting _setting;
    private final IDpsWebViewCallback _callback;

    /**
     * The scroll ranges, kept on the UI thread for the bridge thread, which may not call the view.
     */
    private volatile int _maxScrollX = 0;
    private volatile int _maxScrollY = 0;

    public DpsSystemWebView(Context context, IDpsWebViewSetting setting, IDpsWebViewCallback callback) {
        super(context);
        _setting = setting;
        _callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A rejected event returns false without reaching WebView, so the view neither scrolls nor
        // hands it to the page.
        if (_callback.rejectOnTouchEvent(ev)) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Limits are updated before the callback runs, so the callback already sees the new range.
        updateScrollRange();
        _callback.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        updateScrollRange();
    }

    /**
     * Dragging by a positive delta moves towards the start, a negative one towards the end.
     */
    @Override
    public boolean canScroll(int scrollX, int scrollY, int deltaX, int deltaY) {
        // E.g. at scrollX 0 a drag of +5 cannot scroll horizontally, while at scrollX 100 with
        // _maxScrollX 300 a drag of -5 can; a zero delta never counts.
        final boolean horizontal = deltaX > 0 ? scrollX > 0 : (deltaX < 0 && scrollX < _maxScrollX);
        final boolean vertical = deltaY > 0 ? scrollY > 0 : (deltaY < 0 && scrollY < _maxScrollY);
        return horizontal || vertical;
    }

    @Override
    public void onJSEvent(String eventType, int scrollX, int scrollY, int deltaX, int deltaY, boolean eventHandled) {
        DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: %s at [%d, %d] moved [%d, %d], handled by the page: %s",
                _setting.getWebViewId(), eventType, scrollX, scrollY, deltaX, deltaY, eventHandled);
    }

    private void updateScrollRange() {
        // The scroll range minus the visible size is the largest scroll offset; e.g. 2000 px of
        // content in an 800 px view gives 1200, and content smaller than the view gives 0.
        _maxScrollX = Math.max(0, computeHorizontalScrollRange() - getWidth());
        _maxScrollY = Math.max(0, computeVerticalScrollRange() - getHeight());
    }
}
