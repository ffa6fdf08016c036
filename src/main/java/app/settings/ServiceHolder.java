/*
 * Holds a single NLService1 reference that cannot be reassigned.
 */
package app.settings;

import com.welvelia.shades.NLService1;

public final class ServiceHolder {
    public final NLService1 service;

    public ServiceHolder(NLService1 nLService1) {
        this.service = nLService1;
    }
}
