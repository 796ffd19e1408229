package com.obvoza.components.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.obvoza.common.NotificationHelper;
import com.obvoza.components.activities.TunnelingAgentActivity;
import com.obvoza.resources.Drawables;
import com.obvoza.resources.StringRes;

/**
 * Reminds the user that the app is not activated yet; tapping it opens the app, which routes to
 * activation.
 */
public class AppInactiveNotificationHelper {

    static final int NOTIFICATION_ID = 1004;

    private final Context mContext;
    private final NotificationHelper mNotificationHelper;

    public AppInactiveNotificationHelper(Context context, NotificationHelper notificationHelper) {
        mContext = context;
        mNotificationHelper = notificationHelper;
    }

    public void show() {
        Intent intent = new Intent(mContext, TunnelingAgentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(Drawables.notification_icon);
        builder.setContentTitle(mContext.getString(StringRes.sand_blast_mobile_text));
        builder.setContentText(mContext.getString(StringRes.welcome_missing_details));
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        mNotificationHelper.showNotification(NOTIFICATION_ID, builder.build());
    }

    public void cancel() {
        mNotificationHelper.cancelNotification(NOTIFICATION_ID);
    }
}
