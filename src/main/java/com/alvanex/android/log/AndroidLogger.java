/*
 * Writes log entries to android.util.Log when their level passes the configured threshold. The
 * constructor parses the tag and message format strings into LogFormatter instances once, and each
 * call renders the Android tag and a message prefix from them. The varargs overload expands its
 * format with String.format and hands the text to the four-argument overload, which also appends
 * any exception's stack trace.
 */
package com.alvanex.android.log;

import android.util.Log;

public class AndroidLogger
  implements Logger
{
  private final LogLevel _threshold;
  private final String _tag;
  private final LogFormatter _tagFormatter;
  private final String _messageFormat;
  private final LogFormatter _messageFormatter;
  
  public AndroidLogger(LogLevel threshold, String tag, String messageFormat)
  {
    this._threshold = threshold;
    this._tag = tag;
    this._tagFormatter = LogFormatter.parse(this._tag);
    this._messageFormat = messageFormat;
    this._messageFormatter = LogFormatter.parse(messageFormat);
  }
  
  public boolean isLoggable(LogLevel logLevel)
  {
    // False when either the threshold or the level is null; otherwise the threshold's includes
    // decides.
    Boolean result = Boolean.valueOf((this._threshold != null) && (logLevel != null) && (this._threshold.includes(logLevel)));
    return result.booleanValue();
  }
  
  @Override
  public void log(String tag, LogLevel logLevel, Throwable exception, String message)
  {
    if (isLoggable(logLevel))
    {
      // No message and no exception logs an empty string; an exception alone logs just its stack
      // trace; both give the message, a newline, then the trace.
      if (message == null)
      {
        if (exception == null) {
          message = "";
        } else {
          message = Log.getStackTraceString(exception);
        }
      }
      else if (exception != null) {
        message = message + '\n' + Log.getStackTraceString(exception);
      }
      StackTraceElement e = null;
      // The caller frame needs a stack capture, so it is fetched only if a formatter asks for it;
      // otherwise the formatters receive null.
      if (((this._tagFormatter != null) && (this._tagFormatter.needsElement())) || ((this._messageFormatter != null) && (this._messageFormatter.needsElement()))) {
        e = LogUtil.getCallerElement();
      }
      String logTag = this._tagFormatter == null ? "" : this._tagFormatter.apply(e, tag, logLevel);
      String messagePrefix = this._messageFormatter == null ? "" : this._messageFormatter.apply(e, tag, logLevel);
      // A space separates prefix and message unless the prefix is empty or already starts with
      // whitespace.
      if ((messagePrefix.length() > 0) && (!Character.isWhitespace(messagePrefix.charAt(0)))) {
        messagePrefix = messagePrefix + ' ';
      }
      Log.println(logLevel.intValue(), logTag, messagePrefix + message);
    }
  }
  
  @Override
  public void log(String tag, LogLevel logLevel, Throwable exception, String format, Object... args)
  {
    if (isLoggable(logLevel))
    {
      // Arguments without a format would be lost, so this throws; a null format with no arguments
      // passes a null message on.
      if ((format == null) && (args != null) && (args.length > 0)) {
        throw new IllegalArgumentException("message format is not set but arguments are presented");
      }
      String message = format == null ? null : String.format(format, args);
      log(tag, logLevel, exception, message);
    }
  }
}
