/*
 * Shows a web page inside the app by adding one InAppBrowserFragment, built from the launching
 * intent, to the layout container. Back is passed to that fragment first.
 */
package br.com.normerio.revboaformanoandroid3;

import android.content.Intent;
import android.os.Bundle;

import br.com.normerio.revboaformanoandroid3.utils.DpsActivity;
import br.com.normerio.revboaformanoandroid3.webview.InAppBrowserFragment;

/**
 * Hosts the in-app browser. Started with ACTION_VIEW and the address as data, plus optionally
 * InAppBrowserFragment.EXTRA_CONTENT_ID. Back goes back in the page history first.
 */
public class InAppBrowserActivity extends DpsActivity {

    private static final String FRAGMENT_TAG = "in_app_browser";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_browser);
        // After a configuration change or a restore, the fragment manager has already re-added the
        // tagged fragment, so a new one is created only on a fresh start and never twice.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            final Intent intent = getIntent();
            final InAppBrowserFragment fragment = InAppBrowserFragment.newInstance(intent.getData(),
                    intent.getStringExtra(InAppBrowserFragment.EXTRA_CONTENT_ID));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.in_app_browser_container, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        final InAppBrowserFragment fragment = (InAppBrowserFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // The press is consumed only when goBack reports a step back in the page history; with no
        // fragment, or when goBack returns false, the activity handles Back normally.
        if (fragment != null && fragment.goBack()) {
            return;
        }
        super.onBackPressed();
    }
}
