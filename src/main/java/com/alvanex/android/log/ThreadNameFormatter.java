/*
 * Formats each entry as the name of the thread making the logging call.
 */
package com.alvanex.android.log;

public class ThreadNameFormatter extends LogFormatter
{
  public ThreadNameFormatter(int minLevel, int maxLevel)
  {
    super(minLevel, maxLevel);
  }
  
  @Override
  protected String format(StackTraceElement element, String tag, LogLevel logLevel)
  {
    return Thread.currentThread().getName();
  }
}
