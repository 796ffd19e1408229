package com.alvanex.android.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one log entry into a piece of text. A formatter answers only for levels between minLevel
 * and maxLevel (LogLevel.intValue() numbers, both included) and gives "" for the others.
 */
public abstract class LogFormatter
{
  private final int _minLevel;
  private final int _maxLevel;
  
  protected LogFormatter(int minLevel, int maxLevel)
  {
    this._minLevel = minLevel;
    this._maxLevel = maxLevel;
  }
  
  protected abstract String format(StackTraceElement element, String tag, LogLevel logLevel);
  
  /**
   * True when format reads the caller's stack element, which is costly to find.
   */
  public boolean needsElement()
  {
    return false;
  }
  
  public String apply(StackTraceElement element, String tag, LogLevel logLevel)
  {
    if ((logLevel == null) || (logLevel.intValue() < this._minLevel) || (logLevel.intValue() > this._maxLevel)) {
      return "";
    }
    String s = format(element, tag, logLevel);
    return s == null ? "" : s;
  }
  
  /**
   * Builds a formatter from a pattern: "%c" is the tag as a class name, "%c{depth,maxLength}"
   * shortens it as LogUtil.shortenClassName does, "%t" is the thread name, "%%" is a percent
   * sign, and any other text is kept as it is. A null pattern gives null.
   */
  public static LogFormatter parse(String pattern)
  {
    if (pattern == null) {
      return null;
    }
    int min = LogLevel.VERBOSE.intValue();
    int max = LogLevel.ASSERT.intValue();
    List<LogFormatter> parts = new ArrayList<LogFormatter>();
    StringBuilder text = new StringBuilder();
    int i = 0;
    while (i < pattern.length())
    {
      char c = pattern.charAt(i);
      if ((c != '%') || (i + 1 >= pattern.length()))
      {
        text.append(c);
        i++;
        continue;
      }
      char k = pattern.charAt(i + 1);
      if (k == '%')
      {
        text.append('%');
        i += 2;
      }
      else if (k == 't')
      {
        addText(parts, text, min, max);
        parts.add(new ThreadNameFormatter(min, max));
        i += 2;
      }
      else if (k == 'c')
      {
        addText(parts, text, min, max);
        int depth = 0;
        int maxLength = 0;
        i += 2;
        if ((i < pattern.length()) && (pattern.charAt(i) == '{'))
        {
          int end = pattern.indexOf('}', i);
          if (end != -1)
          {
            String[] args = pattern.substring(i + 1, end).split(",");
            depth = Integer.parseInt(args[0].trim());
            if (args.length > 1) {
              maxLength = Integer.parseInt(args[1].trim());
            }
            i = end + 1;
          }
        }
        parts.add(new ClassNameFormatter(min, max, depth, maxLength));
      }
      else
      {
        text.append(c);
        i++;
      }
    }
    addText(parts, text, min, max);
    if (parts.size() == 1) {
      return parts.get(0);
    }
    return new CompositeFormatter(min, max, parts);
  }
  
  private static void addText(List<LogFormatter> parts, StringBuilder text, int min, int max)
  {
    if (text.length() > 0)
    {
      parts.add(new FixedTextFormatter(min, max, text.toString()));
      text.setLength(0);
    }
  }
  
  /**
   * Joins the output of several formatters in order.
   */
  private static final class CompositeFormatter extends LogFormatter
  {
    private final List<LogFormatter> _parts;
    
    CompositeFormatter(int minLevel, int maxLevel, List<LogFormatter> parts)
    {
      super(minLevel, maxLevel);
      this._parts = parts;
    }
    
    @Override
    public boolean needsElement()
    {
      for (LogFormatter f : this._parts) {
        if (f.needsElement()) {
          return true;
        }
      }
      return false;
    }
    
    @Override
    protected String format(StackTraceElement element, String tag, LogLevel logLevel)
    {
      StringBuilder sb = new StringBuilder();
      for (LogFormatter f : this._parts) {
        sb.append(f.apply(element, tag, logLevel));
      }
      return sb.toString();
    }
  }
}
