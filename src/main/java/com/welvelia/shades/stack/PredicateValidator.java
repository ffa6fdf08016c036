/*
 * Validates single values and lists by a kind number fixed at construction, and separately reads a
 * row's current bottom roundness through apply. d casts its argument according to kind: strings
 * must be non-empty, longs must be non-negative or strictly positive, and doubles must be positive
 * or lie within 0 to 1. Any kind not listed in d is treated as a string. isValid accepts any list
 * with at least one element, whatever the kind. A value of the wrong type for its kind throws
 * ClassCastException at the cast.
 */
package com.welvelia.shades.stack;

import E5.P0_2;
import E5.R0_2;
import E5.V0_2;
import E5.Y0_2;
import E5.c1_2;
import E5.e1_2;
import E5.e2_2;
import E5.o1_2;
import E5.t2_2;
import E5.z1_2;

import java.util.List;

public final class PredicateValidator implements l.a_2,
        n5.l_2, n5.e_2 {

    /**
     * Selects the rule used by d. In isValid every kind applies the same non-empty check, so kind
     * has no effect there.
     */
    public final int kind;

    public PredicateValidator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        // Ignores kind entirely. The argument must be a NotificationRow or the cast throws.
        return ((NotificationRow) obj).getCurrentBottomRoundness();
    }

    @Override
    public final boolean d(Object it) {
        int kind = this.kind;
        // fallback is never changed, so every case returns exactly the result of its comparison.
        boolean fallback = false;
        switch (kind) {
            case 2: {
                String s = (String) it;
                PredicateValidator ignored = E5.h_2.a;
                F6.l_2.f(s, "it");
                // Non-empty rule: "" fails and "a" passes. Kinds 11, 12, 21 and 24 use the same
                // check.
                return s.length() >= 1 ? true : fallback;
            }
            case 4: {
                double doubleValue = (Double) it;
                PredicateValidator ignored = E5.z_2.b;
                // Strictly positive: 0.0 fails and 0.5 passes. Kind 25 uses the same check.
                return doubleValue > 0.0 ? true : fallback;
            }
            case 8: {
                long longValue = (Long) it;
                E5.l_2 ignored = E5.d0_2.D_3;
                // Zero passes and -1 fails. Kinds 10, 13, 14 and 18 use the same check.
                return longValue >= 0L ? true : fallback;
            }
            case 10: {
                long longValue = (Long) it;
                B5.b_2<Long> ignored = E5.q0_2.f_4;
                return longValue >= 0L ? true : fallback;
            }
            case 11: {
                String s = (String) it;
                B5.b_2<Boolean> ignored = E5.z0_2.e;
                F6.l_2.f(s, "it");
                return s.length() >= 1 ? true : fallback;
            }
            case 12: {
                String s = (String) it;
                com.applovin.exoplayer2.i.n_2 ignored = E5.D0_2.b_2.f;
                F6.l_2.f(s, "it");
                return s.length() >= 1 ? true : fallback;
            }
            case 13: {
                long longValue = (Long) it;
                E5.l_2 ignored = E5.H0_2.J;
                return longValue >= 0L ? true : fallback;
            }
            case 14: {
                long longValue = (Long) it;
                E5.l_2 ignored = E5.I0_2.J_3;
                return longValue >= 0L ? true : fallback;
            }
            case 15: {
                double doubleValue = (Double) it;
                E5.l_2 ignored = E5.J0_2.N;
                // Closed range: both 0.0 and 1.0 pass, while 1.01 and -0.1 fail. Kind 19 uses the
                // same check.
                return doubleValue >= 0.0 && doubleValue <= 1.0 ? true : fallback;
            }
            case 18: {
                long longValue = (Long) it;
                E5.l_2 ignored = E5.M0_2.J_3;
                return longValue >= 0L ? true : fallback;
            }
            case 19: {
                double doubleValue = (Double) it;
                B5.b_2<Double> ignored = P0_2.h_4;
                return doubleValue >= 0.0 && doubleValue <= 1.0 ? true : fallback;
            }
            case 21: {
                String s = (String) it;
                E5.l_2 ignored = V0_2.M_3;
                F6.l_2.f(s, "it");
                return s.length() >= 1 ? true : fallback;
            }
            case 22: {
                long longValue = (Long) it;
                E5.l_2 ignored = Y0_2.R;
                // Unlike kinds 8, 10, 13, 14 and 18, kinds 22 and 23 reject 0, so only values of 1
                // or more pass.
                return longValue > 0L ? true : fallback;
            }
            case 23: {
                long longValue = (Long) it;
                E5.l_2 ignored = c1_2.R_3;
                return longValue > 0L ? true : fallback;
            }
            case 24: {
                String s = (String) it;
                B5.b_2<Boolean> ignored = e1_2.a;
                F6.l_2.f(s, "it");
                return s.length() >= 1 ? true : fallback;
            }
            case 25: {
                double doubleValue = (Double) it;
                com.applovin.exoplayer2.D_2 ignored = o1_2.b;
                return doubleValue > 0.0 ? true : fallback;
            }
            // Every kind not listed, including the list kinds 5, 6, 16, 17, 20 and 26, lands here
            // and is cast to String, so passing a Long or Double under such a kind throws.
            default: {
                String s = (String) it;
                E5.l_2 ignored = t2_2.L_3;
                F6.l_2.f(s, "it");
                return s.length() >= 1 ? true : fallback;
            }
        }
    }

    @Override
    public final boolean isValid(List list) {
        int kind = this.kind;
        boolean fallback = false;
        switch (kind) {
            case 5: {
                E5.l_2 ignored = E5.S_2.N;
                F6.l_2.f(list, "it");
                // A list passes when it has at least one element: an empty list fails and a
                // single-element list passes.
                return list.size() >= 1 ? true : fallback;
            }
            case 6: {
                E5.l_2 ignored = E5.T_2.N_3;
                F6.l_2.f(list, "it");
                return list.size() >= 1 ? true : fallback;
            }
            case 16: {
                E5.l_2 ignored = E5.K0_2.N_3;
                F6.l_2.f(list, "it");
                return list.size() >= 1 ? true : fallback;
            }
            case 17: {
                E5.l_2 ignored = E5.L0_2.J;
                F6.l_2.f(list, "it");
                return list.size() >= 1 ? true : fallback;
            }
            case 20: {
                E5.l_2 ignored = R0_2.S_3;
                F6.l_2.f(list, "it");
                return list.size() >= 1 ? true : fallback;
            }
            case 26: {
                E5.l_2 ignored = z1_2.G_3;
                F6.l_2.f(list, "it");
                return list.size() >= 1 ? true : fallback;
            }
            // Unlisted kinds apply the same non-empty check as the listed ones.
            default: {
                E5.l_2 ignored = e2_2.L;
                F6.l_2.f(list, "it");
                return list.size() >= 1 ? true : fallback;
            }
        }
    }
}
