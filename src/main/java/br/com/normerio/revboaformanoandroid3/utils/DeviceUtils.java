/*
 * Reads the injected context's current configuration on every call, so the answers follow rotation
 * and other configuration changes. setOrientation applies the tablet test to an activity's
 * requested orientation.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts about the device: its orientation and whether it is a tablet.
 */
@Singleton
public class DeviceUtils {

    /**
     * Screens at least this wide (in dp, on their shorter side) are tablets.
     */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    private final Context _context;

    @Inject
    public DeviceUtils(Context context) {
        _context = context;
    }

    /**
     * "Portrait" or "Landscape", as the analytics events report it.
     */
    public String getCurrentOrientation() {
        final int orientation = _context.getResources().getConfiguration().orientation;
        // Any value but landscape, including undefined or square, reports "Portrait".
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait";
    }

    /**
     * Phones stay in portrait; tablets follow the reader's rotation.
     */
    public void setOrientation(Activity activity) {
        activity.setRequestedOrientation(isTablet()
                ? ActivityInfo.SCREEN_ORIENTATION_FULL_USER
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private boolean isTablet() {
        // Example: a screen whose shorter side is 600dp counts as a tablet and one of 599dp as a
        // phone. The smallest width does not change on rotation, so neither does the answer.
        return _context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }
}
