/*
 * Holds a zero DEFAULT_FLAG constant; its static initializer compiles a lazy ${...} pattern when
 * the class loads.
 */
package app.util;

import java.util.regex.Pattern;

public final class PlaceholderPatterns {

  public static final int DEFAULT_FLAG = 0;

  static {
    Pattern.compile("\\$\\{(.*?)\\}");
  }
}
