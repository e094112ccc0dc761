/*
 * Receives the install referrer broadcast, logs it under the acquisition tracking category, and
 * passes the context and intent unchanged to Adobe Mobile Analytics processReferrer.
 */
package br.com.normerio.revboaformanoandroid3.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import com.adobe.mobile.Analytics;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DpsLog.i(DpsLogCategory.ACQUISITION_TRACKING, "Install Referrer received.");

        Analytics.processReferrer(context, intent);
    }
}
