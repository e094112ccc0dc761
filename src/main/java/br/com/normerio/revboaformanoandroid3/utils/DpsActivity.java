/*
 * Base activity whose resume and pause callbacks forward to a statically injected
 * AnalyticsTracker, which must be set before any activity resumes.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import android.support.v7.app.AppCompatActivity;

import br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker;

import javax.inject.Inject;

/**
 * The base of the app's activities: it reports the activity lifecycle to analytics. Each
 * subclass injects itself from the application graph in its constructor.
 */
public class DpsActivity extends AppCompatActivity {

    @Inject static AnalyticsTracker _analyticsTracker;

    public DpsActivity() {
        super();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _analyticsTracker.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        // The pause is reported before the superclass pauses, the mirror of onResume, which
        // reports after resuming.
        _analyticsTracker.onActivityPause();
        super.onPause();
    }
}
