/*
 * Holds an immutable enabled flag and version, produced by the nested Builder. The builder keeps
 * the application context and starts with an empty whitelist and version 0. build() sets enabled
 * to true when DeviceCheck.isAlwaysEnabled() holds; otherwise enabled is true only if the
 * whitelist contains the device id DeviceCheck returns for that context.
 */
package app.config;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.RecentlyNonNull;

import java.util.ArrayList;

import app.device.DeviceCheck;

/**
 * A class that describes the state of the current Config environment.
 */
public final class ConfigState {
  public final boolean enabled;

  public final int version;

  /**
   * Takes the version from the builder at construction, so later changes to the builder do not
   * reach this instance.
   */
  public ConfigState(boolean enabled, Builder builder) {
    this.enabled = enabled;
    this.version = builder.version;
  }

  public static final class Builder {
    public final Context context;
    public final ArrayList whitelist;

    public int version;

    public Builder(@RecentlyNonNull ContextWrapper context) {
      this.whitelist = new ArrayList<>();
      this.version = 0;
      this.context = context.getApplicationContext();
    }

    @RecentlyNonNull
    public final ConfigState build() {
      ArrayList whitelist = this.whitelist;
      boolean enabled;
      if (!DeviceCheck.isAlwaysEnabled()) {
        String currentDeviceId = DeviceCheck.getDeviceId(context);
        // While the whitelist is still empty, contains finds nothing, so enabled stays false
        // unless ids were added before build().
        enabled = whitelist.contains(currentDeviceId);
      } else {
        enabled = true;
      }
      return new ConfigState(enabled, this);
    }
  }
}
