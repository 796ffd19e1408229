package com.obvoza.components.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v7.app.NotificationCompat;

import com.obvoza.common.NotificationHelper;
import com.obvoza.components.services.AppVersionUpdateService;
import com.obvoza.resources.Drawables;
import com.obvoza.resources.StringRes;
import com.obvoza.server.LocalServer;

/**
 * Tells the user a newer app version exists; when the client is too old to work the text says so.
 * Tapping it opens the store page through AppVersionUpdateService.
 */
public class UpgradeVerionNotificationHelper {

    static final int NOTIFICATION_ID = 1003;

    private final Context mContext;
    private final NotificationHelper mNotificationHelper;
    private final LocalServer mLocalServer;

    public UpgradeVerionNotificationHelper(Context context, NotificationHelper notificationHelper, LocalServer localServer) {
        mContext = context;
        mNotificationHelper = notificationHelper;
        mLocalServer = localServer;
    }

    public void show() {
        PendingIntent pendingIntent = PendingIntent.getService(mContext, NOTIFICATION_ID,
                AppVersionUpdateService.newIntent(mContext), PendingIntent.FLAG_UPDATE_CURRENT);

        // LocalServer.isActive is true while the client is marked too old.
        boolean tooOld = mLocalServer.isActive();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(Drawables.notification_icon);
        builder.setContentTitle(mContext.getString(tooOld ? StringRes.client_too_old_message_title : StringRes.version_update_ui_title));
        builder.setContentText(mContext.getString(tooOld ? StringRes.client_too_old_message_sub_title : StringRes.version_update_details));
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        mNotificationHelper.showNotification(NOTIFICATION_ID, builder.build());
    }

    public void cancel() {
        mNotificationHelper.cancelNotification(NOTIFICATION_ID);
    }
}
