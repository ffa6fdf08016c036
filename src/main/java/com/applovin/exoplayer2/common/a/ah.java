/*
 * Checks that the elements of an array are non-null, throwing a NullPointerException that names
 * the index of the first null.
 */
package com.applovin.exoplayer2.common.a;

public final class ah {
    public static Object a(Object obj, int i) {
        if (obj == null) {
            throw new NullPointerException(com.applovin.impl.mediation.ads.c_2.a("at index ", i));
        }
        return obj;
    }

    public static Object[] a(Object... objArr) {
        return b(objArr, objArr.length);
    }

    public static <T> T[] a(T[] tArr, int i) {
        return (T[]) aj.a(tArr, i);
    }

    /**
     * Checks only indices below i and returns the same array.
     */
    public static Object[] b(Object[] objArr, int i) {
        for (int i2 = 0; i2 < i; i2++) {
            a(objArr[i2], i2);
        }
        return objArr;
    }
}
