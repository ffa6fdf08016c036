package app.util;

import android.os.Build;

/**
 * Checks of the platform version.
 */
public final class VersionChecks {

  /**
   * True on API level 30 (R) and later.
   */
  public static boolean isAtLeastR() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
  }
}
