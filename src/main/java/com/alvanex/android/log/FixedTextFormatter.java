/*
 * Formatter that returns the text given at construction on every call, ignoring frame, tag and
 * level.
 */
package com.alvanex.android.log;

public class FixedTextFormatter extends LogFormatter
{
  private final String _text;
  
  public FixedTextFormatter(int minLevel, int maxLevel, String text)
  {
    super(minLevel, maxLevel);
    this._text = text;
  }
  
  @Override
  protected String format(StackTraceElement element, String tag, LogLevel logLevel)
  {
    return this._text;
  }
}
