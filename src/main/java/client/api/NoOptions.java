/*
 * Options type that carries no values, with one shared INSTANCE made through the int constructor.
 */
package client.api;

import api.Api;

import common.Equality;

import java.util.Arrays;

public final class NoOptions implements Api.ApiOptions {
    public static final NoOptions INSTANCE = new NoOptions(0);

    public NoOptions() {}

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof NoOptions)) {
            return false;
        } else {
             return Equality.equal(null, null) && Equality.equal(null, null) && Equality.equal(null, null) && Equality.equal(null, null) && Equality.equal(null, null);
        }
    }

    @Override
    public final int hashCode() {
        // Hashes an array of constants, so every instance gets the same hash code.
        return Arrays.hashCode(new Object[]{false, false, null, false, false, null, null, null, null});
    }

    /**
     * The int argument is ignored; INSTANCE is built through this overload.
     */
    public NoOptions(int i) {}
}
