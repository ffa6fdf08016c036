/*
 * When clicked, sends the stored PendingIntent through the playback manager's session manager and
 * then collapses the panel. The manager's context must be an MAccessibilityService, or the cast
 * throws.
 */
package com.welvelia.shades.media;

import android.app.PendingIntent;
import android.view.View;

import com.welvelia.shades.MAccessibilityService;

public final class MediaActionClickListener
  implements View.OnClickListener
{
  public final MediaPlaybackManager controller;
  public final PendingIntent pendingIntent;
  
  public MediaActionClickListener(MediaPlaybackManager controller, PendingIntent pendingIntent)
  {
    this.controller = controller;
    this.pendingIntent = pendingIntent;
  }
  
  public final void onClick(View view)
  {
    MediaPlaybackManager holder = this.controller;
    holder.mediaSessionManager.sendPendingIntent(pendingIntent);
    ((MAccessibilityService)holder.context).collapsePanel();
  }
}
