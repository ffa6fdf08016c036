/*
 * Manages a growable byte buffer for sample data plus a second heap buffer, allocating new storage
 * on demand. Callers reserve room with f(int) before writing into b. They prepare e with e(int),
 * flip both buffers for reading with h(), and reset them for reuse with a(). The constructor's
 * mode picks how storage is allocated: 1 gives heap, 2 gives direct, and any other value makes
 * allocation throw a_2.
 */
package com.applovin.exoplayer2.c;

import java.nio.ByteBuffer;

public class g_2 extends com.applovin.exoplayer2.c.a_2 {

    public final c_2 a = new c_2();

    public ByteBuffer b;

    public boolean c;

    public ByteBuffer e;

    public long d;

    /**
     * Allocation mode read by g(int): 1 for heap, 2 for direct, anything else refuses to allocate.
     */
    private final int f;

    /**
     * Extra bytes added to every size requested through f(int).
     */
    private final int g;

    public static final class a_2 extends IllegalStateException {

        public final int a;

        public final int b;

        public a_2(int i, int i2) {
            super(com.applovin.exoplayer2.e.e.h_2.b("Buffer too small (", i, " < ", i2, ")"));
            this.a = i;
            this.b = i2;
        }
    }

    public g_2(int i) {
        this(i, 0);
    }

    public static g_2 f() {
        return new g_2(0);
    }

    /**
     * With a mode other than 1 or 2, any request that needs new storage throws, reporting b's
     * current capacity (0 if none) and the size needed.
     */
    private ByteBuffer g(int i2) {
        int i = this.f;
        if (i == 1) {
            return ByteBuffer.allocate(i2);
        }
        if (i == 2) {
            return ByteBuffer.allocateDirect(i2);
        }
        ByteBuffer byteBuffer = this.b;
        throw new a_2(byteBuffer == null ? 0 : byteBuffer.capacity(), i2);
    }

    @Override // com.applovin.exoplayer2.c.a_2
    public void a() {
        super.a();
        ByteBuffer byteBuffer = this.b;
        if (byteBuffer != null) {
            byteBuffer.clear();
        }
        ByteBuffer byteBuffer2 = this.e;
        if (byteBuffer2 != null) {
            byteBuffer2.clear();
        }
        this.c = false;
    }

    public final boolean g() {
        return d(1073741824);
    }

    /**
     * Keeps bytes already written. For example, with capacity 100, position 80, i of 30 and no
     * padding, 110 is needed, so a 110-byte buffer replaces b and the 80 bytes are copied over.
     */
    public void f(int i) {
        int i2 = i + this.g;
        ByteBuffer byteBuffer = this.b;
        if (byteBuffer == null) {
            this.b = g(i2);
            return;
        }
        int capacity = byteBuffer.capacity();
        int position = byteBuffer.position();
        int i3 = i2 + position;
        if (capacity >= i3) {
            this.b = byteBuffer;
            return;
        }
        ByteBuffer createByteBuffer = g(i3);
        // The replacement keeps the old byte order, and copying leaves its position after the
        // copied bytes so writing continues where it stopped.
        createByteBuffer.order(byteBuffer.order());
        if (position > 0) {
            byteBuffer.flip();
            createByteBuffer.put(byteBuffer);
        }
        this.b = createByteBuffer;
    }

    public final void h() {
        ByteBuffer byteBuffer = this.b;
        if (byteBuffer != null) {
            byteBuffer.flip();
        }
        ByteBuffer byteBuffer2 = this.e;
        if (byteBuffer2 != null) {
            byteBuffer2.flip();
        }
    }

    public void e(int i) {
        ByteBuffer byteBuffer = this.e;
        // Reuses e only if it already holds at least i bytes; e's size never shrinks.
        if (byteBuffer == null || byteBuffer.capacity() < i) {
            this.e = ByteBuffer.allocate(i);
        } else {
            byteBuffer.clear();
        }
    }

    public g_2(int i, int i2) {
        this.f = i;
        this.g = i2;
    }
}
