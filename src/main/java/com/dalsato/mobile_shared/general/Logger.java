/*
 * Logging contract that LogFacade forwards to; only error takes an exception.
 */
package com.dalsato.mobile_shared.general;

public interface Logger {
    void error(String message, Exception exception, Object... extra);

    void info(String message, Object... extra);

    void debug(String message, Object... extra);

    void warn(String message, Object... extra);
}
