package com.obvoza.common.logging;

import com.alvanex.android.log.LoggerManager;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.rotating.RotatingLogsManager;

/**
 * Built eagerly with the injector: from then on LogServices also writes to the rotating log files.
 */
@Singleton
public class RotatingLogSetup {

    @Inject
    public RotatingLogSetup(RotatingLogsManager logsManager) {
        LoggerManager.addLogger(logsManager);
    }
}
