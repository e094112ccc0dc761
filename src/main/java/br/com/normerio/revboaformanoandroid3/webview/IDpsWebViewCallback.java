/*
 * Callbacks a DPS web view reports to its owner: a query on whether to reject a touch, scroll
 * position changes, and page load completion.
 */
package br.com.normerio.revboaformanoandroid3.webview;

import android.view.MotionEvent;

public interface IDpsWebViewCallback {
    /**
     * user touch event tracker
     */
    boolean rejectOnTouchEvent( MotionEvent ev );

    /**
     * User scroll event tracker
     */
    void onScrollChanged( int l, int t, int oldl, int oldt );

    /**
     * Called when page finished loading.
     */
    void onPageFinished();
}
