/*
 * While the controller is scrubbing, it stores a copy of the progress carrying targetValue and
 * posts that copy to progressObserver. When not scrubbing it does nothing, so late updates are
 * dropped.
 */
package com.welvelia.shades.media;

public final class MediaStateUpdater
  implements Runnable
{
  public final MediaSessionController controller;
  public final int targetValue;
  
  public MediaStateUpdater(MediaSessionController controller, int targetValue)
  {
    this.controller = controller;
    this.targetValue = targetValue;
  }
  
  public final void run()
  {
    MediaSessionController sessionController = this.controller;
    if (sessionController.scrubbing)
    {
      MediaSessionController.PlaybackState2 progress = sessionController.progress = MediaSessionController.PlaybackState2.copy(sessionController.progress, this.targetValue, 11);
      sessionController.progressObserver.postValue(progress);
    }
  }
}
