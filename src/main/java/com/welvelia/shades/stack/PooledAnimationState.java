/*
 * AnimationItem that passes itself to the static POOL after the base recycle. It merges with any
 * other PooledAnimationState.
 */
package com.welvelia.shades.stack;

public final class PooledAnimationState extends AnimationItem {
    public static final M.d_2<PooledAnimationState> POOL = new M.d_2<>(40);

    @Override
    public final void recycle() {
        super.recycle();
        POOL.b(this);
    }

    @Override
    public final boolean canMergeWith(AnimationItem item) {
        if (item instanceof PooledAnimationState) {
            return true;
        }
        // Other item types fall back to this item's mergeable flag.
        return mergeable;
    }
}
