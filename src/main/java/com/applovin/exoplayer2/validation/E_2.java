/*
 * Runs one of three deferred actions chosen by a fixed case number: it passes objects to g_2.a_2.d
 * or to t_2.d, or it sets the VPN icon's visibility from network capabilities.
 */
package com.applovin.exoplayer2.validation;

import android.net.NetworkCapabilities;

import com.welvelia.shades.panel.qs.QSStatusIconsHolder;
import com.yandex.mobile.ads.nativeads.SliderAd;

public final class E_2 implements Runnable {

    public final int c;

    public final Object d;

    public final Object e;

    public E_2(Object obj, int i, Object obj2) {
        this.c = i;
        this.d = obj;
        this.e = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.c;
        Object obj = this.e;
        Object obj2 = this.d;
        switch (i) {
            case 0:
                g_2.a_2.d((g_2.a_2) obj2, (g_2) obj);
                return;
            // The default label sits before case 2, but case 2 still matches only 2; every other
            // value, including 1, ends up here.
            default:
                com.yandex.mobile.ads.nativeads.t_2.d((com.yandex.mobile.ads.nativeads.t_2) obj2, (SliderAd) obj);
                return;
            case 2:
                QSStatusIconsHolder qSStatusIconsHolder = (QSStatusIconsHolder) obj2;
                NetworkCapabilities networkCapabilities = (NetworkCapabilities) obj;
                // The icon is made VISIBLE (0) only when capabilities are present and include VPN
                // transport; if they are null or lack it, the icon is hidden with GONE (8).
                if (networkCapabilities != null) {
                    int i2 = QSStatusIconsHolder.initMarker;
                    // 4 is NetworkCapabilities.TRANSPORT_VPN
                    if (networkCapabilities.hasTransport(4)) {
                        qSStatusIconsHolder.vpnIcon.setVisibility(0);
                        return;
                    }
                }
                qSStatusIconsHolder.vpnIcon.setVisibility(8);
                return;
        }
    }
}
