package com.alvanex.android.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the loggers every entry is sent to. Loggers handed out by getLogger write to all loggers
 * added at the time of the call, including ones added after the named logger was created.
 */
public final class LoggerManager
{
  private static final List<Logger> loggers = new CopyOnWriteArrayList<Logger>();
  
  private static final Logger dispatcher = new Logger()
  {
    @Override
    public void log(String tag, LogLevel logLevel, Throwable exception, String message)
    {
      for (Logger logger : loggers) {
        logger.log(tag, logLevel, exception, message);
      }
    }
    
    @Override
    public void log(String tag, LogLevel logLevel, Throwable exception, String format, Object... args)
    {
      for (Logger logger : loggers) {
        logger.log(tag, logLevel, exception, format, args);
      }
    }
  };
  
  private LoggerManager() {}
  
  public static void addLogger(Logger logger)
  {
    if ((logger != null) && (!loggers.contains(logger))) {
      loggers.add(logger);
    }
  }
  
  public static void removeLogger(Logger logger)
  {
    loggers.remove(logger);
  }
  
  public static BaseLogger getLogger(String tag)
  {
    return new TaggedLogger(tag, dispatcher);
  }
}
