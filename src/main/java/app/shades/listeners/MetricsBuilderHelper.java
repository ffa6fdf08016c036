/*
 * Forwards a DRM type to a PlaybackMetrics.Builder and a video frame rate to a
 * TrackChangeEvent.Builder, one setter call each, without checking the values.
 */
package app.shades.listeners;

import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;

/** Static helpers to apply metrics metadata to metrics builders. */
public final class MetricsBuilderHelper {

  public static void applyDrmType(PlaybackMetrics.Builder builder, int drmType) {
    builder.setDrmType(drmType);
  }

  public static void applyVideoFrameRate(TrackChangeEvent.Builder builder, float videoFrameRate) {
    builder.setVideoFrameRate(videoFrameRate);
  }
}
