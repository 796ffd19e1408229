/*
 * Logger that forwards each call to a delegate, passing getName() as the tag and reordering
 * arguments to the delegate's order; with a null delegate calls are dropped.
 */
package com.alvanex.android.log;

public class TaggedLogger extends BaseLogger
{
  private final Logger _delegate;
  
  public TaggedLogger(String tag, Logger delegate)
  {
    super(tag);
    this._delegate = delegate;
  }
  
  @Override
  public void log(LogLevel logLevel, String message, Throwable exception)
  {
    if (this._delegate != null) {
      this._delegate.log(getName(), logLevel, exception, message);
    }
  }
  
  @Override
  public void log(LogLevel logLevel, Throwable exception, String format, Object... args)
  {
    if (this._delegate != null) {
      this._delegate.log(getName(), logLevel, exception, format, args);
    }
  }
}
