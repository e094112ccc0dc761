/*
 * Shows the app name, a message and a progress indicator, all found by id among its inflated
 * children. postConstruct must run once after inflation and before setMessage. It injects the
 * chrome customization, fills the title, registers the view and both texts for navigation bar
 * styling, and shows the loading message with progress. Until then the text and progress fields
 * are null, and setMessage would throw.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeViewType;

import javax.inject.Inject;

/**
 * Shown while the collection to display is being found: the app's name, a progress wheel and a
 * message. A message without progress tells that loading failed.
 */
public class SplashScreenView extends FrameLayout {

    @Inject ChromeCustomization _chromeCustomization;

    private TextView _title;
    private TextView _message;
    private View _progress;

    public SplashScreenView(Context context) {
        super(context);
    }

    public SplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once after inflation: takes the chrome's navigation bar style and shows the loading
     * message.
     */
    public void postConstruct() {
        // _chromeCustomization stays null until this line, so the registerViews call below depends
        // on it running first.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _title = (TextView) findViewById(R.id.splash_title);
        _message = (TextView) findViewById(R.id.splash_message);
        _progress = findViewById(R.id.splash_progress);
        _title.setText(R.string.app_name);
        _chromeCustomization.registerViews(ChromeViewType.NAVIGATION_BAR_STYLE, this, _title, _message);
        setMessage(getResources().getString(R.string.splash_loading), true);
    }

    /**
     * Shows the message, with the progress wheel while inProgress.
     */
    public void setMessage(String message, boolean inProgress) {
        _message.setText(message);
        // GONE rather than INVISIBLE, so the hidden wheel gives up its space in the layout.
        _progress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }
}
