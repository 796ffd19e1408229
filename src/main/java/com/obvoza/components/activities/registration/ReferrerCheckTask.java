/*
 * Polls in the background for a non-empty registration id held by the welcome activity's
 * mPersistanceManager, sleeping before each of up to three attempts and doubling the sleep each
 * time. When the background work ends, onPostExecute runs on the UI thread and hands control back
 * to the activity through checkMobileManager, whatever the outcome. Call setRetryDelay before the
 * task is executed to change the starting wait.
 */
package com.obvoza.components.activities.registration;

import android.os.AsyncTask;

import com.google.analytics.tracking.android.au;
import com.google.analytics.tracking.android.p;
import com.obvoza.common.logging.LogServices;

import java.text.MessageFormat;

public final class ReferrerCheckTask extends AsyncTask<Void, Object, Boolean> {

    final WelcomeScreenActivity activity;
    /**
     * Wait before the first attempt. With the default of 1000, the sleeps are 1000, 2000 and 4000
     * ms, about 7 seconds at most.
     */
    private long retryDelayMs = 1000;
    private int attemptCount = 0;

    public ReferrerCheckTask(WelcomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return checkReferrer(args);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onCheckFinished(aBoolean);
    }

    public void setRetryDelay(long retryDelayMs) {
        this.retryDelayMs = retryDelayMs;
    }

    protected Boolean checkReferrer(Void... args) {
        // up to three attempts, doubling the wait before each next one
        long currentDelay = retryDelayMs;
        boolean found = false;
        int count;
        // The increment runs before found is checked. An id found on the first try leaves count at
        // 1, and no id found leaves it at 3.
        for (count = 0; (count < 3) && !found; count++) {
            try {
                Thread.sleep(currentDelay);
                found = activity.mPersistanceManager.getRegistrationId() != null &&
                        !"".equals(activity.mPersistanceManager.getRegistrationId());

                LogServices.info(MessageFormat.format("Did we find referrer ? - {0}", found));
            } catch (InterruptedException ignored) {
            }
            currentDelay = currentDelay * 2;

        }
        attemptCount = count;
        // The extra call is made only when no attempt saw an id.
        if (!found) {
            p.a(activity.getApplicationContext()).a(
                    au.a("registration", "manuall_flow", null, null).a());
        }
        return false;
    }

    protected void onCheckFinished(Boolean result) {
        activity.checkMobileManager();
    }
}
