/*
 * Static logging entry point: each call forwards to one shared Logger, which setLogger must
 * install first because the field starts null.
 */
package com.dalsato.mobile_shared.general;

public class LogFacade {
    private static Logger logger;

    public LogFacade() {
    }

    /**
     * The field is static, so a new logger takes effect for every caller at once.
     */
    public static void setLogger(Logger logger) {
        LogFacade.logger = logger;
    }

    public static void info(String message, Object... extra) {
        logger.info(message, extra);
    }

    public static void debug(String message, Object... extra) {
        logger.debug(message, extra);
    }

    public static void warn(String message, Object... extra) {
        logger.warn(message, extra);
    }

    public static void error(String message, Exception ex, Object... extra) {
        logger.error(message, ex, extra);
    }
}
