package app.shades.listeners;

import android.app.ActivityOptions;

/** Static helper that opts the given options in to background activity starts. */
public final class ActivityOptionsHelper {

  /**
   * Changes and returns the given options. This setter exists only from API 34.
   */
  public static ActivityOptions withBackgroundActivityStart(ActivityOptions options) {
    return options.setPendingIntentBackgroundActivityStartMode(
        ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
  }
}
