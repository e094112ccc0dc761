/*
 * Builds the per-collection notification that PinManager posts during and after a pin, and sorts
 * download failures into recoverable or not. Each collection id maps to one notification id, so
 * posting again updates the same notification. The cancel PendingIntent uses that id as its
 * request code, so each collection's cancel action carries its own id. On Android O and later, a
 * low-importance channel is created the first time a builder is needed.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.pinning;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import br.com.normerio.revboaformanoandroid3.R;
import br.com.normerio.revboaformanoandroid3.ViewerExceptionCode;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.FilteredCollection;
import br.com.normerio.revboaformanoandroid3.operation.OperationProgress;
import br.com.normerio.revboaformanoandroid3.operation.exceptions.DistributionException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helpers shared by the pinning operations: which failures are worth a retry, and the pin's
 * notification (ongoing with a cancel action while it runs, swipeable once it ends).
 */
@Singleton
public class PinUtils {

    /**
     * Checked before every builder, so the channel is created only once, and never again once it
     * exists.
     */
    static final String NOTIFICATION_CHANNEL_ID = "pinning";

    @Inject
    Context _context;

    @Inject
    public PinUtils() {
    }

    /**
     * True for a failure that may go away by itself (no network, no server answer, a full disk).
     */
    public boolean isRecoverableException(DistributionException exception) {
        // The temporary flag alone is enough; otherwise only these two codes count as recoverable.
        return exception.temporary
                || exception.code == ViewerExceptionCode.NETWORK_FAILURE
                || exception.code == ViewerExceptionCode.NOT_ENOUGH_SPACE;
    }

    /**
     * Shows or updates the ongoing notification of a running pin.
     */
    public void showDownloadNotification(FilteredCollection collection, OperationProgress progress) {
        // Ongoing keeps the reader from swiping the notification away while the pin runs.
        // Only-alert-once stops repeated progress updates from alerting again, and the cancel
        // action reaches PinNotificationService.
        Notification.Builder builder = createBuilder()
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(_context.getString(R.string.pin_notification_downloading, getTitle(collection)))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(0, _context.getString(R.string.pin_notification_cancel), createCancelIntent(collection));
        // A zero maximum, or the null progress that PinManager passes first, gives an
        // indeterminate bar.
        if (progress != null && progress.getMaxProgress() > 0) {
            // The values are cast to int, e.g. 30 done of 120 gives a bar with max 120 at 30.
            builder.setProgress((int) progress.getMaxProgress(), (int) progress.getCurrentProgress(), false);
            builder.setContentText(_context.getString(R.string.pin_notification_progress,
                    progress.getCurrentProgress(), progress.getMaxProgress()));
        } else {
            builder.setProgress(0, 0, true);
        }
        // It uses the same id as the end notification, so each call replaces whatever the
        // collection had shown.
        getNotificationManager().notify(getNotificationId(collection), builder.build());
    }

    /**
     * Replaces the ongoing notification by a swipeable one telling how the pin ended.
     */
    public void showSwipeableDownloadNotification(FilteredCollection collection, boolean withError) {
        // Not ongoing, so the reader can swipe it away; auto-cancel also removes it when tapped.
        Notification.Builder builder = createBuilder()
                .setSmallIcon(withError ? android.R.drawable.stat_notify_error : android.R.drawable.stat_sys_download_done)
                .setContentTitle(_context.getString(withError ? R.string.pin_notification_error : R.string.pin_notification_complete,
                        getTitle(collection)))
                .setOngoing(false)
                .setAutoCancel(true);
        getNotificationManager().notify(getNotificationId(collection), builder.build());
    }

    /**
     * Removes the collection's download notification, ongoing or swipeable.
     */
    public void dismissSwipeableDownloadNotification(FilteredCollection collection) {
        DpsLog.v(DpsLogCategory.PINNING, "Dismissing the download notification of collection %s", collection.getId());
        getNotificationManager().cancel(getNotificationId(collection));
    }

    /**
     * The collection as the reader sees it elsewhere: its title, else its name.
     */
    private static String getTitle(FilteredCollection collection) {
        final String title = collection.getTitle();
        return title != null ? title : collection.getName();
    }

    private Notification.Builder createBuilder() {
        // Channels exist only from Android O; older versions build without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getNotificationManager();
            // Created only when missing, so later calls leave the existing channel and its user
            // settings alone.
            if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        _context.getString(R.string.pin_notification_channel), NotificationManager.IMPORTANCE_LOW));
            }
            return new Notification.Builder(_context, NOTIFICATION_CHANNEL_ID);
        }
        return new Notification.Builder(_context);
    }

    private PendingIntent createCancelIntent(FilteredCollection collection) {
        Intent intent = new Intent(_context, PinNotificationService.class);
        intent.setAction(PinNotificationService.ACTION_CANCEL_PIN);
        intent.putExtra(PinNotificationService.EXTRA_COLLECTION_ID, collection.getId());
        // The per-collection request code keeps one PendingIntent per collection, and
        // FLAG_UPDATE_CURRENT refreshes the extra of an existing one.
        return PendingIntent.getService(_context, getNotificationId(collection), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * One notification per collection version, so unpinning a prior version leaves the new
     * version's notification alone.
     */
    private int getNotificationId(FilteredCollection collection) {
        // The same id always gives the same number, which lets the show and dismiss calls meet on
        // one notification.
        return collection.getId().hashCode();
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
