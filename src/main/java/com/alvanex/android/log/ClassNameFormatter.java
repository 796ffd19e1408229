/*
 * Renders the tag argument as a class name shortened by LogUtil.shortenClassName with the
 * configured depth and length; frame and level are ignored.
 */
package com.alvanex.android.log;

public class ClassNameFormatter extends LogFormatter
{
  private int _depth;
  private int _maxLength;
  
  public ClassNameFormatter(int minLevel, int maxLevel, int depth, int maxLength)
  {
    super(minLevel, maxLevel);
    this._depth = depth;
    this._maxLength = maxLength;
  }
  
  @Override
  protected String format(StackTraceElement element, String tag, LogLevel logLevel)
  {
    return LogUtil.shortenClassName(tag, this._depth, this._maxLength);
  }
}
