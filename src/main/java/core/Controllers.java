package core;

import com.welvelia.shades.settingslib.wifi.WifiController;

/**
 * The controllers the tiles share; the first Wi-Fi tile creates the Wi-Fi controller.
 */
public final class Controllers {
    public static WifiController wifiController;
}
