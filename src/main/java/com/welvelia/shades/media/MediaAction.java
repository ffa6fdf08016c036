/*
 * Value object for one media action: a drawable, the Runnable to perform and its accessibility
 * description. All three fields are final, and equality compares all three.
 */
package com.welvelia.shades.media;

import android.graphics.drawable.Drawable;

import java.util.Objects;

public final class MediaAction
{
  public final Runnable action;
  public final CharSequence contentDescription;
  public final Drawable drawable;
  
  public MediaAction(Drawable drawable, Runnable action, CharSequence contentDescription)
  {
    this.drawable = drawable;
    this.action = action;
    this.contentDescription = contentDescription;
  }
  
  public final boolean equals(Object other)
  {
    boolean result = false;
    if (this == other) {
      return true;
    }
    if ((other instanceof MediaAction))
    {
      MediaAction that = (MediaAction)other;
      // Objects.equals treats two null fields as equal. The Runnable is compared by its own
      // equals, which is identity unless it overrides equals.
      if ((Objects.equals(this.drawable, that.drawable)) && (Objects.equals(this.action, that.action)))
      {
        CharSequence description = this.contentDescription;
        return Objects.equals(description, that.contentDescription);
      }
    }
    return result;
  }
  
  public final String toString()
  {
    return "MediaAction(drawable=" + this.drawable + ", action=" + this.action + ", contentDescription=" + this.contentDescription + ")";
  }
}
