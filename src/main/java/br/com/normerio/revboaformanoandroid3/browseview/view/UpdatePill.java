/*
 * A text pill that fades in over 250 ms on show and disappears at once on hide; its visibility is
 * its only state.
 */
package br.com.normerio.revboaformanoandroid3.browseview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The pill shown over a browse page when a newer version of its collection was found (root of
 * view_update_pill). Tapping it applies the update; chrome customization styles it.
 */
public class UpdatePill extends TextView {
    private static final long FADE_MILLIS = 250;

    public UpdatePill(Context context) {
        super(context);
    }

    public UpdatePill(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        // Returning early keeps a visible pill from flashing back to transparent.
        if (isShowing()) {
            return;
        }
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        animate().alpha(1f).setDuration(FADE_MILLIS).start();
    }

    public void hide() {
        // Cancels a running fade so it cannot keep animating after the pill is gone.
        animate().cancel();
        setVisibility(View.GONE);
    }
}
