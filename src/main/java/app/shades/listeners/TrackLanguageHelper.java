package app.shades.listeners;

import android.media.metrics.TrackChangeEvent;

/** Static helper to set the language on a TrackChangeEvent.Builder. */
public final class TrackLanguageHelper {

  /**
   * language is passed unchanged as the language value. Requires API 31 or newer.
   */
  public static void setLanguage(TrackChangeEvent.Builder builder, String language) {
    builder.setLanguage(language);
  }
}
