/*
 * Holds an immutable string, two v_2 values and two ints, and compares and hashes them field by
 * field.
 */
package com.applovin.exoplayer2.c;

import com.applovin.exoplayer2.v_2;
import com.google.android.gms.internal.ads.wW;

public final class h_2 {

    public final String a;

    public final v_2 b;

    public final v_2 c;

    public final int d;

    public final int e;

    public h_2(String str, v_2 first, v_2 second, int i, int i2) {
        // At most one of the two ints may be nonzero, and this is checked before any field is
        // stored.
        com.applovin.exoplayer2.l.a_2.a(i == 0 || i2 == 0);
        this.a = com.applovin.exoplayer2.l.a_2.a(str);
        this.b = com.applovin.exoplayer2.l.a_2.b(first);
        this.c = com.applovin.exoplayer2.l.a_2.b(second);
        this.d = i;
        this.e = i2;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || h_2.class != obj.getClass()) {
            return false;
        }
        h_2 other = (h_2) obj;
        return this.d == other.d && this.e == other.e && this.a.equals(other.a) && this.b.equals(other.b) && this.c.equals(other.c);
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Starts from d and e, then mixes in a through wW.c, then b and c, multiplying by 31 at
        // each step, so objects that are equal under equals hash alike.
        return ((wW.c(this.a, (((this.d + 527) * 31) + this.e) * 31, 31) + this.b.hashCode()) * 31) + this.c.hashCode();
    }
}
