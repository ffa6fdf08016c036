package com.welvelia.shades.media;

import android.app.PendingIntent;
import android.view.View;

import com.welvelia.shades.MAccessibilityService;

/**
 * Fires the action's intent and then closes the panel.
 */
public final class MediaActionClickListener
  implements View.OnClickListener
{
  public final MediaControlHolder controller;
  public final PendingIntent pendingIntent;
  
  public MediaActionClickListener(MediaControlHolder controller, PendingIntent pendingIntent)
  {
    this.controller = controller;
    this.pendingIntent = pendingIntent;
  }
  
  public final void onClick(View view)
  {
    MediaControlHolder holder = this.controller;
    holder.mediaSessionManager.startIntent(pendingIntent);
    ((MAccessibilityService)holder.context).closePanel();
  }
}
