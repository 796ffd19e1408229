package com.obvoza.components.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.obvoza.common.NotificationHelper;
import com.obvoza.components.activities.MainActivity;
import com.obvoza.resources.Drawables;
import com.obvoza.resources.StringRes;

/**
 * Shown when many apps were installed in a short time and their analysis runs later in one batch.
 */
public class BulkNotificationHelper {

    static final int NOTIFICATION_ID = 1005;

    private final Context mContext;
    private final NotificationHelper mNotificationHelper;

    public BulkNotificationHelper(Context context, NotificationHelper notificationHelper) {
        mContext = context;
        mNotificationHelper = notificationHelper;
    }

    public void showBulkNotification() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(Drawables.notification_icon);
        builder.setContentTitle(mContext.getString(StringRes.processing_your_apps));
        builder.setContentText(mContext.getString(StringRes.processing_apps));
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        mNotificationHelper.showNotification(NOTIFICATION_ID, builder.build());
    }

    public void cancel() {
        mNotificationHelper.cancelNotification(NOTIFICATION_ID);
    }
}
