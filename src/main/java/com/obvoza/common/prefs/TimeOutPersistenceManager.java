package com.obvoza.common.prefs;

import android.content.SharedPreferences;

import com.obvoza.common.prefs.model.ServerDownInfo;

/**
 * Keeps the server-down windows in their own preferences file. A full window opens when the
 * server does not answer (502, timeouts), a partial one when it answers 510. Each new window
 * of a kind lasts twice as long as the one before, up to MAX_DOWN_MILLIS, until a successful
 * call resets it.
 */
public class TimeOutPersistenceManager {

    private static final String SERVER_DOWN_UNTIL = "server_down_until";
    private static final String SERVER_DOWN_DURATION = "server_down_duration";
    private static final String SERVER_PARTIALLY_DOWN_UNTIL = "server_partially_down_until";
    private static final String SERVER_PARTIALLY_DOWN_DURATION = "server_partially_down_duration";

    static final long FIRST_DOWN_MILLIS = 60 * 1000L;
    static final long FIRST_PARTIALLY_DOWN_MILLIS = 5 * 60 * 1000L;
    static final long MAX_DOWN_MILLIS = 60 * 60 * 1000L;

    private final SharedPreferences prefs;

    public TimeOutPersistenceManager(SharedPreferences prefs) {
        if (prefs == null) {
            throw new SharedPreferenceMgrNotInitializedException();
        }
        this.prefs = prefs;
    }

    public ServerDownInfo getServerDownInfo() {
        return read(SERVER_DOWN_UNTIL, SERVER_DOWN_DURATION);
    }

    public ServerDownInfo getServerPartialDownInfo() {
        return read(SERVER_PARTIALLY_DOWN_UNTIL, SERVER_PARTIALLY_DOWN_DURATION);
    }

    /**
     * Opens a full down window, unless one is open already.
     */
    public synchronized void markServerDown() {
        open(SERVER_DOWN_UNTIL, SERVER_DOWN_DURATION, FIRST_DOWN_MILLIS);
    }

    /**
     * Opens a partial down window, unless one is open already.
     */
    public synchronized void setServerPartiallyDown() {
        open(SERVER_PARTIALLY_DOWN_UNTIL, SERVER_PARTIALLY_DOWN_DURATION, FIRST_PARTIALLY_DOWN_MILLIS);
    }

    /**
     * After a successful call: the server is up and the next window of either kind starts short
     * again. An open partial window stays until it ends.
     */
    public synchronized void resetServerDown() {
        SharedPreferences.Editor editor = prefs.edit().remove(SERVER_DOWN_UNTIL).remove(SERVER_DOWN_DURATION);
        if (prefs.getLong(SERVER_PARTIALLY_DOWN_UNTIL, 0L) <= System.currentTimeMillis()) {
            editor.remove(SERVER_PARTIALLY_DOWN_DURATION);
        }
        editor.commit();
    }

    /**
     * Forgets both windows, so the next call goes to the server at once.
     */
    public synchronized void clearTimeout() {
        prefs.edit().remove(SERVER_DOWN_UNTIL).remove(SERVER_DOWN_DURATION)
                .remove(SERVER_PARTIALLY_DOWN_UNTIL).remove(SERVER_PARTIALLY_DOWN_DURATION).commit();
    }

    /**
     * Both windows together: active while either is open, over when the later one ends.
     */
    public TimeOut getTimeOut() {
        return new TimeOut(Math.max(getServerDownInfo().getNextTryTime(), getServerPartialDownInfo().getNextTryTime()));
    }

    /** The delay to wait after a 510 answer. */
    public long getServerDownTimeout() {
        return remainingOr(getServerPartialDownInfo(), FIRST_PARTIALLY_DOWN_MILLIS);
    }

    /** The delay to wait after the server did not answer. */
    public long getServerNoResponseTimeout() {
        return remainingOr(getServerDownInfo(), FIRST_DOWN_MILLIS);
    }

    private static long remainingOr(ServerDownInfo info, long defaultDelay) {
        long delay = info.getDelayTimeInMillis();
        return delay > 0 ? delay : defaultDelay;
    }

    private ServerDownInfo read(String untilKey, String durationKey) {
        return new ServerDownInfo(prefs.getLong(untilKey, 0L), prefs.getLong(durationKey, 0L));
    }

    private void open(String untilKey, String durationKey, long firstDuration) {
        long now = System.currentTimeMillis();
        if (prefs.getLong(untilKey, 0L) > now) {
            return;
        }
        long lastDuration = prefs.getLong(durationKey, 0L);
        long duration = lastDuration <= 0 ? firstDuration : Math.min(lastDuration * 2, MAX_DOWN_MILLIS);
        prefs.edit().putLong(untilKey, now + duration).putLong(durationKey, duration).commit();
    }

    /**
     * Until when calls to the server are held back.
     */
    public static class TimeOut {

        private final long nextRetryTime;

        TimeOut(long nextRetryTime) {
            this.nextRetryTime = nextRetryTime;
        }

        public boolean isActive() {
            return nextRetryTime > System.currentTimeMillis();
        }

        public long getNextRetryTime() {
            return nextRetryTime;
        }
    }
}
