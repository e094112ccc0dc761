/*
 * Activity that hosts SettingsFragment in its content area under a themed action bar. onCreate
 * styles the action bar and status bar from ChromeCustomization descriptors and falls back to the
 * plain title when none exist. It then applies the orientation from DeviceUtils and finally
 * installs an injected fragment. The activity's own fields are injected in its constructor through
 * the application graph.
 */
package br.com.normerio.revboaformanoandroid3.library.settings;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeStyleDescriptor;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeTextView;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeViewType;
import br.com.normerio.revboaformanoandroid3.utils.DeviceUtils;
import br.com.normerio.revboaformanoandroid3.utils.DpsActivity;
import br.com.normerio.revboaformanoandroid3.utils.FontUtils;

import javax.inject.Inject;

/**
 * Activity responsible for displaying the application settings to the user.
 */
public class SettingsActivity extends DpsActivity {

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ChromeCustomization _chromeCustomization;

    @Inject
    FontUtils _fontUtils;

    public SettingsActivity() { super(); MainApplication.getApplication().getApplicationGraph().inject(this); }

    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        final ChromeStyleDescriptor csd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);

        // Unlike the acknowledgements screen, the custom title view and back arrow need a
        // primaryColor. A descriptor with only a background colour keeps the standard title.
        if(csd != null) {
            if(csd.backgroundColor != null)
                actionBar.setBackgroundDrawable(new ColorDrawable(csd.backgroundColor));

            if(csd.primaryColor != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                final ChromeTextView titleView = new ChromeTextView(getBaseContext());
                titleView.setText(R.string.menu_settings);
                titleView.setCustomStyle(csd, _fontUtils);
                actionBar.setCustomView(titleView);
                final Drawable backArrow = _chromeCustomization.getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE, R.drawable.ic_action_back_white, false);
                // A null drawable leaves the default up indicator in place.
                if(backArrow != null) {
                    actionBar.setHomeAsUpIndicator(backArrow);
                }
            } else {
                actionBar.setTitle(R.string.menu_settings);
            }

            final ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);

            // The status bar is considered only when a navigation bar descriptor exists, and its
            // colour is set only from API 21 (Lollipop).
            if(statusBarStyleDescriptor != null && statusBarStyleDescriptor.backgroundColor != null) {
                final Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
                }
            }
        } else {
            actionBar.setTitle(R.string.menu_settings);
        }

        _deviceUtils.setOrientation(this);

		// The fragment is created here rather than by the graph, so its injection is done
		// explicitly before it is committed.
		final SettingsFragment fragment = new SettingsFragment();
        MainApplication.getApplication().getApplicationGraph().inject(fragment);
		// There is no setContentView call. The fragment replaces whatever sits in the window's
		// content container, and this runs on each onCreate, including recreation.
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (up) behaves as back; the superclass still handles the item and supplies the return
        // value.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
