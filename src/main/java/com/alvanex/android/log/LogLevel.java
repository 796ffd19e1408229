package com.alvanex.android.log;

import android.util.Log;

/**
 * Levels carry android.util.Log priorities, so intValue() can go straight to Log.println.
 */
public enum LogLevel
{
  VERBOSE(Log.VERBOSE),
  DEBUG(Log.DEBUG),
  INFO(Log.INFO),
  WARN(Log.WARN),
  ERROR(Log.ERROR),
  ASSERT(Log.ASSERT);
  
  private final int _value;
  
  private LogLevel(int value)
  {
    this._value = value;
  }
  
  public int intValue()
  {
    return this._value;
  }
  
  /**
   * A threshold includes every level at or above itself.
   */
  public boolean includes(LogLevel logLevel)
  {
    return (logLevel != null) && (logLevel._value >= this._value);
  }
}
