package com.obvoza.common.prefs.model;

import java.util.Date;

/**
 * A snapshot of one server-down window: the server counts as down until downUntil, and the
 * window lasted downDuration milliseconds when it was opened.
 */
public class ServerDownInfo {

    private final long downUntil;
    private final long downDuration;

    public ServerDownInfo(long downUntil, long downDuration) {
        this.downUntil = downUntil;
        this.downDuration = downDuration;
    }

    public boolean isDown() {
        return downUntil > System.currentTimeMillis();
    }

    /** When calls may be made again, in epoch milliseconds. */
    public long getNextTryTime() {
        return downUntil;
    }

    /** How long from now until the window ends; 0 or less when it has ended. */
    public long getDelayTimeInMillis() {
        return downUntil - System.currentTimeMillis();
    }

    public long getDownDuration() {
        return downDuration;
    }

    public Date getDownUntil() {
        return new Date(downUntil);
    }
}
