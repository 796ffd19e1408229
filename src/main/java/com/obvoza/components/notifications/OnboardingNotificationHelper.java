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
 * Reminds the user that the accessibility permission is still pending; tapping it opens the
 * onboarding screen.
 */
public class OnboardingNotificationHelper {

    static final int NOTIFICATION_ID = 1002;

    private final Context mContext;
    private final NotificationHelper mNotificationHelper;

    public OnboardingNotificationHelper(Context context, NotificationHelper notificationHelper) {
        mContext = context;
        mNotificationHelper = notificationHelper;
    }

    public void show() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("OPEN_ONBOARDING", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(Drawables.notification_icon);
        builder.setContentTitle(mContext.getString(StringRes.accessibility_title));
        builder.setContentText(mContext.getString(StringRes.accessibility_description));
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        mNotificationHelper.showNotification(NOTIFICATION_ID, builder.build());
    }

    public void cancel() {
        mNotificationHelper.cancelNotification(NOTIFICATION_ID);
    }
}
