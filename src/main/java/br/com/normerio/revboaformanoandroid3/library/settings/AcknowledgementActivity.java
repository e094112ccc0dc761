/*
 * Activity that shows the acknowledgements text, read from an HTML raw resource, in a scrollable
 * themed text view. onCreate inflates the layout and styles the action bar, status bar and window
 * from ChromeCustomization descriptors when they exist. It then applies the orientation from
 * DeviceUtils and finally loads and renders the text. The three injected helpers are filled in by
 * the constructor through the application graph, so they are ready before onCreate runs.
 */
package br.com.normerio.revboaformanoandroid3.library.settings;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeStyleDescriptor;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeTextView;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeViewType;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.DpsActivity;
import br.com.normerio.revboaformanoandroid3.utils.FontUtils;

import java.io.InputStream;

import javax.inject.Inject;

/**
 * Class responsible for display the application acknowledgements to the user.
 */
public class AcknowledgementActivity extends DpsActivity {

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ChromeCustomization _chromeCustomization;

    @Inject
    FontUtils _fontUtils;

    /**
     * Injection happens here rather than in onCreate, so the fields are set as soon as the
     * activity object is constructed.
     */
    public AcknowledgementActivity() { super(); MainApplication.getApplication().getApplicationGraph().inject(this); }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acknowledgement);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        final ChromeStyleDescriptor csd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);

        // With no navigation bar descriptor the default title is used. With one, the built-in
        // title is hidden and replaced by a custom view styled from the descriptor.
        if(csd != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            if(csd.backgroundColor != null)
                actionBar.setBackgroundDrawable(new ColorDrawable(csd.backgroundColor));

            final ChromeTextView titleView = new ChromeTextView(getBaseContext());
            titleView.setText(R.string.acknowledgements);
            titleView.setCustomStyle(csd, _fontUtils);
            actionBar.setCustomView(titleView);

            final Drawable backArrow = _chromeCustomization.getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE, R.drawable.ic_action_back_white, false);
            if(backArrow != null) {
                actionBar.setHomeAsUpIndicator(backArrow);
            }

            final ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);

            if(statusBarStyleDescriptor != null && statusBarStyleDescriptor.backgroundColor != null) {
                final Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // The status bar colour is applied only from API 21 (Lollipop), where
                // setStatusBarColor exists; older devices keep their default.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
                }
            }
        } else {
            actionBar.setTitle(R.string.acknowledgements);
        }

        _deviceUtils.setOrientation(this);

        final ChromeStyleDescriptor settingsStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
        if(settingsStyleDescriptor != null && settingsStyleDescriptor.backgroundColor != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(settingsStyleDescriptor.backgroundColor));
        }

        try {
            // Any failure below is caught and only logged, such as a layout view that is not a
            // ChromeTextView or an unreadable resource. The view then keeps whatever text the
            // layout gave it.
            final ChromeTextView textView = (ChromeTextView) findViewById(R.id.text_view);
            textView.setMovementMethod(new ScrollingMovementMethod());
            _chromeCustomization.registerViews(ChromeViewType.SETTINGS, textView);
            final InputStream is = getResources().openRawResource(R.raw.acknowledgement);
            // The buffer is sized from available() and filled by one read whose count is ignored,
            // so the text is whatever that single read returned.
            byte buffer[] = new byte[is.available()];
            try {
                //noinspection ResultOfMethodCallIgnored
                is.read(buffer);
            } finally {
                is.close();
            }
            // The bytes are decoded with the platform default charset.
            final String data = new String(buffer);
            final Spanned result;
            // From API 24 (N) the mode-taking fromHtml is called with legacy mode; earlier
            // versions use the one-argument form.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                result = Html.fromHtml(data, android.text.Html.FROM_HTML_MODE_LEGACY);
            } else {
                //noinspection deprecation
                result = Html.fromHtml(data);
            }
            textView.setText(result);
        } catch (final Exception e) {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Failed to display acknowledgement.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow acts as back; the event is still passed to the superclass, and its result
        // is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
