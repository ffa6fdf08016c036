/*
 * Quick settings tile for SIM management. The constructor probes a fixed list of SIM settings
 * activities in order and keeps the first one the package manager resolves. If none resolves, it
 * falls back to a plain settings action chosen by SDK level. A long press always fires that
 * intent. A click fires it too, except where the manufacturer name contains "plus", in which case
 * the tile shows its detail view and refreshes with its enabled flag flipped. The icon reflects
 * the slot of the default data SIM.
 */
package app.tiles;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionManager;

import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;

/** Quick settings tile: SIM settings **/
public final class SimSettingsTile extends QSTile {

  public final Intent settingsIntent;
  public final boolean isPlusDevice;
  public final SubscriptionManager subscriptionManager;

  public SimSettingsTile(TileHost host, SubscriptionManager paramSubscriptionManager) {
    super(host);
    settingsIntent = new Intent();
    // The manufacturer string is lowercased, so the match ignores case.
    isPlusDevice = Build.MANUFACTURER.toLowerCase().contains("plus");
    subscriptionManager = paramSubscriptionManager;
    PackageManager localPackageManager = context.getPackageManager();
    settingsIntent.setComponent(new ComponentName("com.qualcomm.qti.simsettings",
        "com.qualcomm.qti.simsettings.SimSettingsActivity"));
    // Each early return leaves the component that just resolved in the intent, so later candidates
    // are never tried.
    if (localPackageManager.resolveActivity(settingsIntent, 0) != null) {
      return;
    }
    settingsIntent.setComponent(new ComponentName("com.sec.android.app.simsettingmgr",
        "com.sec.android.app.simsettingmgr.NetworkManagement"));
    if (localPackageManager.resolveActivity(settingsIntent, 0) != null) {
      return;
    }
    settingsIntent.setComponent(new ComponentName("com.samsung.android.app.telephonyui",
        "com.samsung.android.app.telephonyui.netsettings.ui.simcardmanager.SimCardMgrActivity"));
    if (localPackageManager.resolveActivity(settingsIntent, 0) != null) {
      return;
    }
    settingsIntent
        .setComponent(new ComponentName("com.android.settings", "com.android.settings.DualCardSettings"));
    if (localPackageManager.resolveActivity(settingsIntent, 0) != null) {
      return;
    }
    // The component is cleared so the fallback intent resolves by its action alone.
    settingsIntent.setComponent(null);
    // API 29 and above open airplane mode settings, and older releases open data roaming settings.
    if (Build.VERSION.SDK_INT >= 29) {
      settingsIntent.setAction("android.settings.AIRPLANE_MODE_SETTINGS");
      return;
    }
    settingsIntent.setAction("android.settings.DATA_ROAMING_SETTINGS");
  }

  @Override
  public final void handleSetListening(boolean paramBoolean) {
  }

  @Override
  public final BaseTileState newTileState() {
    return new TileState();
  }

  @Override
  public final Intent getLongClickIntent() {
    return settingsIntent;
  }

  @Override
  public final void handleClick() {
    if (isPlusDevice) {
      TileState localBaseTileState = (TileState) state;
      setDetailLabel(localBaseTileState.label.toString());
      showDetail(true);
      refreshState(!localBaseTileState.enabled);
    } else {
      ((QSHost) host).startActivity(settingsIntent);
    }
  }

  @Override
  public final void handleUpdateState(BaseTileState baseState, Object paramObject) {
    TileState localTileState = (TileState) baseState;
    localTileState.label = context.getString(2131952344);
    try {
      // A nonzero slot index selects the alternate icon. Slot 0, or any Throwable thrown during
      // the lookup, falls through to the default icon. Both paths mark the tile enabled.
      int i = subscriptionManager.getDefaultDataSubscriptionInfo().getSimSlotIndex();
      if (i != 0) {
        localTileState.icon = TileIcons.get(2131231196);
        localTileState.enabled = true;
        return;
      }
    } catch (Throwable throwable) {
    }
    localTileState.icon = TileIcons.get(2131231195);
    localTileState.enabled = true;
  }
}
