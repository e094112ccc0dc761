/*
 * Handles the cancel intent that PinUtils attaches to a download notification. It reads the
 * collection id extra, asks PinManager to stop that pin, and logs a warning when no pin is
 * running.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.pinning;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * Receives the cancel action of a pin's download notification and stops that pin. Android
 * creates the service itself, so the pin manager comes through static injection.
 */
public class PinNotificationService extends Service {

    static final String ACTION_CANCEL_PIN = "br.com.normerio.revboaformanoandroid3.action.CANCEL_PIN";
    static final String EXTRA_COLLECTION_ID = "collection_id";

    @Inject
    static PinManager _pinManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or another action is ignored, and the service still stops itself.
        if (intent != null && ACTION_CANCEL_PIN.equals(intent.getAction())) {
            String collectionId = intent.getStringExtra(EXTRA_COLLECTION_ID);
            DpsLog.d(DpsLogCategory.PINNING, "Cancel requested from the notification for collection %s", collectionId);
            // A missing id skips the call, and no warning is logged.
            if (collectionId != null && !_pinManager.cancelPin(collectionId)) {
                DpsLog.w(DpsLogCategory.PINNING, "No pin is running for collection %s", collectionId);
            }
        }
        stopSelf(startId);
        // Every request is finished before returning, so the system is told not to recreate the
        // service if it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
