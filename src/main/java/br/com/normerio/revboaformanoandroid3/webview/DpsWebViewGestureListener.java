/*
 * Decides which touch gestures a DPS web view claims, based on whether the view exists, whether it
 * is visible and whether it accepts user interaction. A down event is claimed when the view exists
 * and is either hidden or accepts user interaction. A confirmed single tap on a hidden view asks
 * it to load its content. If that view is a web overlay with an http or file URI, the tap is also
 * recorded as an in-web-viewer URL click. Taps on a visible view are left unclaimed. Scroll deltas
 * are logged and passed through unchanged.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import android.view.MotionEvent;
import android.view.View;

import br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker;
import br.com.normerio.revboaformanoandroid3.articlemodel.WebviewOverlay;
import br.com.normerio.revboaformanoandroid3.collectionview.gesture.OnGestureListener;
import br.com.normerio.revboaformanoandroid3.content.overlays.web.WebOverlayView;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.utils.UriUtils;

public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {
    /**
     * The view whose state every callback reads; it is set once at construction.
     */
    private final DpsAbstractWebView _dpsWebView;

    public DpsWebViewGestureListener( DpsAbstractWebView dpsWebView ) {
        _dpsWebView = dpsWebView;
    }

    @Override
    public boolean onDown( MotionEvent ev ) {
        boolean handledEvent = false;
        if ( _dpsWebView.getView() != null ) {
            if ( _dpsWebView.getVisibility() != View.VISIBLE ) {
                handledEvent = true;
            } else if ( _dpsWebView.isUserInteractionEnabled() ) {
                handledEvent = true;
            }
        }
        return handledEvent;
    }

    @Override
    public boolean onSingleTapConfirmed( MotionEvent ev ) {
        boolean handledEvent = false;
        if ( _dpsWebView.getView() != null ) {
            if ( _dpsWebView.getVisibility() != View.VISIBLE ) {
                // The click is tracked only when loadContent reports success, but the tap is
                // claimed either way because handledEvent is set after this block.
                if ( _dpsWebView.loadContent() ) {
                    if ( _dpsWebView instanceof WebOverlayView ) {
                        WebviewOverlay webOverlay = (( WebOverlayView ) _dpsWebView).getArticleOverlay();
                        if ( UriUtils.isHttpUri( webOverlay.uri ) || UriUtils.isFileUri( webOverlay.uri ) ) {
                            (( WebOverlayView ) _dpsWebView).getTracker().trackUrlClick( webOverlay.uri.toString(), AnalyticsTracker.UrlDestination.IN_WEB_VIEWER );
                        }
                    }
                }
                handledEvent = true;
            } else {
                handledEvent = false;
            }
        }
        return handledEvent;
    }

    @Override
    public OnGestureListener.Vector2D allowScroll( OnGestureListener.Vector2D scrollDelta ) {
        DpsLog.d( DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", scrollDelta.x, scrollDelta.y );
        // Returning the delta unchanged lets the whole scroll through.
        return scrollDelta;
    }
}
