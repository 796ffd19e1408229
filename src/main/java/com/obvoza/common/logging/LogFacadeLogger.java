package com.obvoza.common.logging;

import com.dalsato.mobile_shared.general.Logger;

import java.util.Arrays;

/**
 * Backend for the shared code's LogFacade: its messages go to LogServices.
 */
class LogFacadeLogger implements Logger {

    @Override
    public void error(String message, Exception exception, Object... extra) {
        LogServices.error(withExtra(message, extra), exception);
    }

    @Override
    public void info(String message, Object... extra) {
        LogServices.info(withExtra(message, extra));
    }

    @Override
    public void debug(String message, Object... extra) {
        LogServices.verbose(withExtra(message, extra));
    }

    @Override
    public void warn(String message, Object... extra) {
        LogServices.warning(withExtra(message, extra));
    }

    private static String withExtra(String message, Object... extra) {
        if (extra == null || extra.length == 0) {
            return message;
        }
        return message + " " + Arrays.toString(extra);
    }
}
