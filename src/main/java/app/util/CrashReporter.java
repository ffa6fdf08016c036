package app.util;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Preconditions;

public final class CrashReporter {

  /**
   * Only validates the context; the throwable itself is not recorded.
   */
  public static void reportException(Context context, Throwable throwable) {
    // Any exception thrown by the check is logged rather than passed on, so callers never see a
    // failure from here.
    try {
      Preconditions.checkNotNull(context);
    } catch (Exception e) {
      Log.e("CrashUtils", "Error adding exception to DropBox!", e);
    }
  }
}
