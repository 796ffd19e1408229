package com.alvanex.android.log;

/**
 * A named logger; subclasses decide where the entries go.
 */
public abstract class BaseLogger
{
  private final String _name;
  
  protected BaseLogger(String name)
  {
    this._name = name;
  }
  
  public String getName()
  {
    return this._name;
  }
  
  public abstract void log(LogLevel logLevel, String message, Throwable exception);
  
  public abstract void log(LogLevel logLevel, Throwable exception, String format, Object... args);
}
