package app.room;

import com.google.android.gms.internal.measurement.D1_2;

import java.util.Map;

public final class EntryPutter implements com.google.android.gms.internal.measurement.B_2 {
    public final Object key;
    public final Object source;

    public EntryPutter(D1_2 source, String key) {
        this.source = source;
        this.key = key;
    }

    /**
     * Takes key first, the reverse of the other constructor.
     */
    public EntryPutter(Object key, Object source) {
        this.key = key;
        this.source = source;
    }

    @Override // com.google.android.gms.internal.measurement.B_2
    public final D1_2 a(com.google.android.gms.internal.measurement.o_2 value) {
        // Works on the value returned by source.a(), then records the key as true in its d map as
        // well.
        D1_2 copy = ((D1_2) this.source).a();
        String str = (String) this.key;
        copy.e(str, value);
        ((Map) copy.d).put(str, Boolean.TRUE);
        return copy;
    }
}
