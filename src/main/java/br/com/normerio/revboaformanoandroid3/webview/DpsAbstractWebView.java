/*
 * A frame layout that holds one DpsSystemWebView filling it, and acts both as the setting the
 * factory reads and as the callback the web view reports to. The web view is built in the
 * constructor but loads nothing until loadContent(), which asks the subclass for getContentUri();
 * destroy() drops the view for good. Touches reach the page only while the holder is enabled and
 * visible, and gestures go to a DpsWebViewGestureListener built for this holder.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import br.com.normerio.revboaformanoandroid3.collectionview.CollectionContext;
import br.com.normerio.revboaformanoandroid3.collectionview.DynamicContentContext;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.HasOnDoubleTapListener;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.HasOnGestureListener;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.OnGestureListener;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.ContentElement;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds one web view of the app (an article page or an overlay) and is its setting and callback;
 * the content loads only on loadContent().
 */
@SuppressLint("ViewConstructor")
public abstract class DpsAbstractWebView extends FrameLayout
        implements IDpsWebViewSetting, IDpsWebViewCallback, HasOnGestureListener, HasOnDoubleTapListener {

    protected final CollectionContext _collectionContext;
    protected final DynamicContentContext _contentContext;

    private final ContentElement _contentElement;
    private final String _webViewId;
    private final DpsWebViewGestureListener _gestureListener;

    /**
     * Non-null from the constructor until destroy(); loadContent() and destroy() check it, and
     * getView() may return null.
     */
    private DpsSystemWebView _webView;
    /**
     * Set by the first successful loadContent() and never cleared, so a holder loads at most once.
     */
    private boolean _loaded = false;

    protected DpsAbstractWebView(Context context, CollectionContext collectionContext,
                                 @Nullable DynamicContentContext contentContext, ContentElement contentElement,
                                 String webViewId, DpsCordovaWebViewFactory webViewFactory) {
        super(context);
        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _contentElement = contentElement;
        _webViewId = webViewId;
        _gestureListener = new DpsWebViewGestureListener(this);

        // The factory reads this setting now: subclasses answer getWebViewType() and
        // useTransparentBackground() without their own fields, which are not set yet.
        _webView = webViewFactory.createWebView(context, this, this);
        // MATCH_PARENT in both directions makes the web view fill the holder.
        addView(_webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The address the web view loads.
     */
    protected abstract Uri getContentUri();

    /**
     * The web view, null after destroy().
     */
    @Nullable
    public View getView() {
        return _webView;
    }

    /**
     * Public name for the userInteractionEnabled() answer given as IDpsWebViewSetting.
     */
    public boolean isUserInteractionEnabled() {
        return userInteractionEnabled();
    }

    /**
     * Shows the holder and loads the content into the web view.
     *
     * @return false when it was loaded already, destroyed, or there is nothing to load
     */
    public boolean loadContent() {
        // A second call and a call after destroy() both return false without touching the view.
        if (_loaded || _webView == null) {
            return false;
        }
        final Uri uri = getContentUri();
        // A null URI leaves _loaded false, so a later call can try again once the subclass has an
        // address.
        if (uri == null) {
            DpsLog.w(DpsLogCategory.WEBVIEW, "Nothing to load in %s", _webViewId);
            return false;
        }
        _loaded = true;
        // Making the holder visible also lets userInteractionEnabled() pass its visibility test,
        // so touches reach the page once loading starts.
        setVisibility(VISIBLE);
        DpsLog.d(DpsLogCategory.WEBVIEW, "Loading %s in %s", uri, _webViewId);
        _webView.loadUrl(uri.toString());
        return true;
    }

    /**
     * Removes and destroys the web view; the holder cannot load again.
     */
    public void destroy() {
        if (_webView != null) {
            // The field is cleared first, so getView() and loadContent() already treat the holder
            // as destroyed. Loading is stopped and the view removed before WebView.destroy(),
            // after which the view may not be used.
            final DpsSystemWebView webView = _webView;
            _webView = null;
            webView.stopLoading();
            removeView(webView);
            webView.destroy();
        }
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    @Nonnull
    @Override
    public String getWebViewId() {
        return _webViewId;
    }

    @Nonnull
    @Override
    public CollectionContext getCollectionContext() {
        return _collectionContext;
    }

    @Nullable
    @Override
    public DynamicContentContext getContentContext() {
        return _contentContext;
    }

    @Nonnull
    @Override
    public ContentElement getContentElement() {
        return _contentElement;
    }

    @Override
    public boolean useTransparentBackground() {
        return false;
    }

    @Override
    public boolean userInteractionEnabled() {
        // Both conditions are needed: a disabled or hidden holder makes rejectOnTouchEvent true,
        // and DpsSystemWebView then drops every touch.
        return isEnabled() && getVisibility() == VISIBLE;
    }

    @Override
    public boolean isMigrated() {
        return false;
    }

    @Override
    public boolean scaleContentToFit() {
        return false;
    }

    @Override
    public boolean rejectOnTouchEvent(MotionEvent ev) {
        // A true answer makes DpsSystemWebView return false for the event without passing it to
        // WebView.
        return !userInteractionEnabled();
    }

    /**
     * Called with the web view's scroll (IDpsWebViewCallback); public here because View has it
     * protected.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
