/*
 * Shows the settings screen from the settings XML and wires two entries: a usage-tracking switch
 * and a link to the acknowledgements screen. The switch starts from the saved choice, or from the
 * tracker's current opt-in when nothing was saved. Each toggle both stores the choice and tells
 * the tracker. The injected fields must be set before onCreate reads them, either by the creating
 * activity or by the fallback injection. The chrome customization gets the fragment's view only
 * once the activity exists.
 */
package br.com.normerio.revboaformanoandroid3.library.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import br.com.normerio.revboaformanoandroid3.MainApplication;
import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.analytics.AnalyticsTracker;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeViewType;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.utils.PreferencesService;

import javax.inject.Inject;

/**
 * The settings: whether usage may be tracked, and the acknowledgements.
 */
public class SettingsFragment extends PreferenceFragment {

    private static final String KEY_USAGE_TRACKING = "usage_tracking";
    private static final String KEY_ACKNOWLEDGEMENTS = "acknowledgements";

    @Inject PreferencesService _preferencesService;
    @Inject AnalyticsTracker _analyticsTracker;
    @Inject ChromeCustomization _chromeCustomization;

    public SettingsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SettingsActivity injects the fragment it makes; one the system restores is injected here.
        if (_preferencesService == null) {
            // Checking one field is enough, because injecting the fragment through the graph fills
            // all three fields at once.
            MainApplication.getApplication().getApplicationGraph().inject(this);
        }
        // This must run before findPreference, which finds nothing until the XML is loaded.
        addPreferencesFromResource(R.xml.settings);

        final SwitchPreference usageTracking = (SwitchPreference) findPreference(KEY_USAGE_TRACKING);
        final Boolean saved = _preferencesService.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS);
        // A saved choice wins. Null means the user never chose, so the tracker's current state is
        // shown.
        usageTracking.setChecked(saved != null ? saved : _analyticsTracker.isOptedIn());
        usageTracking.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A SwitchPreference passes its new state as a Boolean.
                final boolean optIn = (Boolean) newValue;
                DpsLog.d(DpsLogCategory.ANALYTICS, "Usage tracking set to %s in the settings", optIn);
                _preferencesService.setBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, optIn);
                _analyticsTracker.setPrivacyStatus(optIn);
                // Returning true lets the switch keep the new state.
                return true;
            }
        });

        findPreference(KEY_ACKNOWLEDGEMENTS).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), AcknowledgementActivity.class));
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns the layout only after onCreateView, so registration is done here and not
        // in onCreate.
        _chromeCustomization.registerViews(ChromeViewType.SETTINGS, getView());
    }
}
