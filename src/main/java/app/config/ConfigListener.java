/*
 * Callback interface through which a config update hands listeners a StateEvent.
 */
package app.config;

import androidx.annotation.RecentlyNonNull;

import app.device.StateEvent;

public interface ConfigListener {
  void onUpdate(@RecentlyNonNull StateEvent eventGroup);
}
