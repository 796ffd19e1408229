package com.alvanex.android.log;

public interface Logger
{
  void log(String tag, LogLevel logLevel, Throwable exception, String message);
  
  void log(String tag, LogLevel logLevel, Throwable exception, String format, Object... args);
}
