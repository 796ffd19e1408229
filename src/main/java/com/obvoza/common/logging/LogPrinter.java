package com.obvoza.common.logging;

import android.util.Log;

import roboguice.util.Ln;

/**
 * Sends RoboGuice's Ln output to LogServices, so it reaches logcat and the rotating log files.
 */
public class LogPrinter extends Ln.Print {

    @Override
    public int println(int priority, String msg) {
        String message = processMessage(msg);
        switch (priority) {
            case Log.VERBOSE:
            case Log.DEBUG:
                LogServices.verbose(message);
                break;
            case Log.INFO:
                LogServices.info(message);
                break;
            case Log.WARN:
                LogServices.warning(message);
                break;
            default:
                LogServices.error(message);
                break;
        }
        return message == null ? 0 : message.length();
    }
}
