/*
 * A singleton that tracks the current activity through lifecycle callbacks registered on the
 * application at construction. It hands that activity to new ChromeAlertDialog builders with the
 * settings style descriptor. The callbacks write _currentActivity and createAlertBuilder reads it,
 * both under the instance's monitor: the synchronized setter and the explicit blocks lock the same
 * object.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import br.com.normerio.revboaformanoandroid3.chrome.ChromeAlertDialog;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeCustomization;
import br.com.normerio.revboaformanoandroid3.chrome.ChromeViewType;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the app's alert dialogs. A dialog needs an activity window, so this follows the
 * activity the reader sees: the one created or resumed last and not yet destroyed.
 */
@Singleton
public class AlertUtils {

    private final ChromeCustomization _chromeCustomization;
    /**
     * Null before any activity is created and after the current one is destroyed; a paused or
     * stopped activity stays current.
     */
    private Activity _currentActivity;

    @Inject
    public AlertUtils(Application application, ChromeCustomization chromeCustomization) {
        _chromeCustomization = chromeCustomization;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (AlertUtils.this) {
                    // Only the current activity clears the field. If A is resumed, then B is
                    // created and resumed, destroying A later leaves B current.
                    if (_currentActivity == activity) {
                        _currentActivity = null;
                    }
                }
            }
        });
    }

    private synchronized void setCurrentActivity(Activity activity) {
        _currentActivity = activity;
    }

    /**
     * A dialog builder on the current activity, styled like the settings screens.
     */
    public ChromeAlertDialog createAlertBuilder() {
        final Activity activity;
        synchronized (this) {
            // Read into a local under the lock, so the null check and the dialog use the same
            // activity even if a callback changes the field meanwhile.
            activity = _currentActivity;
        }
        if (activity == null) {
            throw new IllegalStateException("No activity is shown to hold a dialog");
        }
        return new ChromeAlertDialog(activity, _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS));
    }
}
