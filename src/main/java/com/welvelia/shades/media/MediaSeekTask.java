/*
 * Finishes a seek on a session controller. When isFalseSeek is set, nothing is sent to the
 * session: scrubbing ends and the position is refreshed. Otherwise it seeks the transport controls
 * to seekPosition if a media controller and its controls exist, clears the cached playbackState
 * and ends scrubbing.
 */
package com.welvelia.shades.media;

import android.media.session.MediaController;

public final class MediaSeekTask
  implements Runnable
{
  public final MediaSessionController controller;
  public final int seekPosition;
  
  public MediaSeekTask(MediaSessionController controller, int seekPosition)
  {
    this.controller = controller;
    this.seekPosition = seekPosition;
  }
  
  public final void run()
  {
    MediaSessionController sessionController = this.controller;
    if (sessionController.isFalseSeek)
    {
      // onScrubbingChanged fires only on a true-to-false change, so listeners are not told twice.
      if (sessionController.scrubbing)
      {
        sessionController.scrubbing = false;
        sessionController.onScrubbingChanged();
      }
      sessionController.refreshPlaybackPosition();
    }
    else
    {
      MediaController mediaController = sessionController.mediaController;
      if (mediaController != null)
      {
        MediaController.TransportControls transportControls = mediaController.getTransportControls();
        if (transportControls != null) {
          transportControls.seekTo(this.seekPosition);
        }
      }
      sessionController.playbackState = null;
      if (sessionController.scrubbing)
      {
        sessionController.scrubbing = false;
        sessionController.onScrubbingChanged();
      }
    }
  }
}
