/*
 * Detaches the session controller from its media controller and clears the cached playback state.
 * It then runs any pending cancel callback and clears it, so a callback set once runs at most
 * once.
 */
package com.welvelia.shades.media;

public final class MediaFinishRunnable
  implements Runnable
{
  public final MediaSessionController controller;
  
  public MediaFinishRunnable(MediaSessionController controller)
  {
    this.controller = controller;
  }
  
  public final void run()
  {
    MediaSessionController sessionController = this.controller;
    sessionController.setMediaController(null);
    sessionController.playbackState = null;
    if (sessionController.pendingCancel != null) {
      sessionController.pendingCancel.run();
    }
    sessionController.pendingCancel = null;
  }
}
