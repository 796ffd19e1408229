/*
 * Static helpers for the logging package: finding the caller's stack frame, truncating and padding
 * text, and shortening dotted class names. shortenClassName first cuts package levels through
 * shortenPackage, then, if the result is still over its limit, keeps whole segments and marks the
 * dropped part with '*'.
 */
package com.alvanex.android.log;

public final class LogUtil
{
  /**
   * Frames whose class name starts with this prefix count as logger-internal, including those of
   * subpackages.
   */
  private static final String packageName = LoggerManager.class.getPackage().getName();
  private static final ClassContextAccessor classContextAccessor = new ClassContextAccessor();
  
  // Returns the first frame outside this package that follows a frame inside it,
  // or the last frame if there is none.
  private static StackTraceElement findCallerElement()
  {
    boolean foundCallee = false;
    StackTraceElement wildElement = null;
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    if ((stack != null) && (stack.length > 0))
    {
      for (StackTraceElement e : stack) {
        if (!foundCallee)
        {
          // Thread.getStackTrace puts its own frames before the logger's, so nothing counts as the
          // caller until a package frame has been seen.
          if (e.getClassName().startsWith(packageName)) {
            foundCallee = true;
          }
        }
        else if (!e.getClassName().startsWith(packageName))
        {
          wildElement = e;
          break;
        }
      }
      if (wildElement == null) {
        wildElement = stack[(stack.length - 1)];
      }
    }
    return wildElement;
  }
  
  public static StackTraceElement getCallerElement()
  {
    return findCallerElement();
  }
  
  public static String truncatePad(String message, int padding, int maxLen)
  {
    if (message == null) {
      return null;
    }
    // A positive maxLen keeps the head, a negative one the tail, and 0 leaves the text whole:
    // "abcdef" with 3 gives "abc", with -3 "def".
    if (Math.abs(maxLen) < message.length())
    {
      String front = maxLen > 0 ? message.substring(0, maxLen) : message;
      if (maxLen < 0) {
        message = message.substring(message.length() + maxLen, message.length());
      } else {
        message = front;
      }
    }
    // The sign picks alignment through %Ns: "ab" with 5 gives "   ab", with -5 "ab   "; padding 0
    // never pads.
    if (Math.abs(padding) > message.length()) {
      message = String.format('%' + String.valueOf(padding) + 's', new Object[] { message });
    }
    return message;
  }
  
  public static String shortenClassName(String className, int packageJustification, int maxClassNameLength)
  {
    if (className == null) {
      return null;
    }
    String p = shortenPackage(className, packageJustification);
    // A limit of 0, or a positive one longer than the name, returns the shortenPackage result as
    // is; a negative limit always goes through abbreviation.
    if ((maxClassNameLength != 0) && (maxClassNameLength <= p.length()))
    {
      // Segments are taken from the right, the last one kept whatever its length, and '*' replaces
      // the rest once the next would pass the limit counting the star:
      // "com.alvanex.android.log.Foo" with -12 gives "*.log.Foo".
      if (maxClassNameLength < 0)
      {
        int maxLen = -maxClassNameLength;
        String s = p;
        StringBuilder cn = new StringBuilder();
        int i = s.length() - 1;
        boolean longNameUsed = cn.length() > 0;
        while (i >= 0)
        {
          int j = s.lastIndexOf('.', i);
          if (j == -1)
          {
            if ((longNameUsed) && (cn.length() + (i + 1) > maxLen))
            {
              cn.insert(0, '*');
              return cn.toString();
            }
            longNameUsed = true;
            cn.insert(0, s.substring(0, ++i));
            i = j - 1;
          }
          else
          {
            if ((longNameUsed) && (cn.length() + (i + 1 - j) + 1 > maxLen))
            {
              cn.insert(0, '*');
              return cn.toString();
            }
            longNameUsed = true;
            cn.insert(0, s.substring(j, ++i));
            i = j - 1;
          }
        }
        return cn.toString();
      }
      // Segments are taken from the left, the first always kept, while the text up to and
      // including the next dot fits: the same name with 12 gives "com.alvanex.*".
      String s = p;
      StringBuilder cn = new StringBuilder();
      int i = 0;
      boolean longNameUsed = cn.length() > 0;
      while (i < s.length())
      {
        int j = s.indexOf('.', i);
        if (j == -1)
        {
          if (longNameUsed) {
            cn.insert(cn.length(), '*');
          } else {
            cn.insert(cn.length(), s.substring(i, s.length()));
          }
          return cn.toString();
        }
        if ((longNameUsed) && (j + 1 > maxClassNameLength))
        {
          cn.insert(cn.length(), '*');
          return cn.toString();
        }
        longNameUsed = true;
        cn.insert(cn.length(), s.substring(i, j + 1));
        i = j + 1;
      }
      return cn.toString();
    }
    return p;
  }
  
  private static String shortenPackage(String packageName, int justification)
  {
    if (packageName == null) {
      return null;
    }
    if (justification == 0) {
      return packageName;
    }
    String s = packageName;
    StringBuilder p = new StringBuilder();
    // A positive justification keeps the first N segments: "com.alvanex.android.log.Foo" with 2
    // gives "com.alvanex"; fewer segments return the whole string.
    if (justification > 0)
    {
      int levelCounter = 1;
      int i = 0;
      while (i < s.length())
      {
        int j = s.indexOf('.', i);
        if (j == -1)
        {
          p.insert(p.length(), s.substring(i, s.length()));
          return p.toString();
        }
        if (levelCounter == justification)
        {
          p.insert(p.length(), s.substring(i, j));
          return p.toString();
        }
        p.insert(p.length(), s.substring(i, j + 1));
        i = j + 1;
        levelCounter++;
      }
      return p.toString();
    }
    // A negative justification drops the first N segments, giving "android.log.Foo" for -2; if the
    // name has no more than N segments, only its last segment remains.
    if (justification < 0)
    {
      String deepP = shortenPackage(s, -justification);
      if (!s.equals(deepP)) {
        return s.replaceFirst(deepP + ".", "");
      }
      int i = s.lastIndexOf('.') + 1;
      int j = s.length();
      p.insert(p.length(), s.substring(i, j));
      return p.toString();
    }
    return p.toString();
  }
}
