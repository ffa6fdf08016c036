/*
 * Collects which visual aspects of stack children should animate, as change flags plus the views
 * and properties to animate, and folds a list of animation events into one combined description.
 * setFromEvents resets the object, then merges each event's own properties and reads its animation
 * type to set the delay fields. mergeWith and reset touch the same flags, so all three must stay
 * in step when a flag is added.
 */
package com.welvelia.shades.stack;

import android.util.Property;
import android.view.View;

import java.util.ArrayList;

public final class AnimationProperties {
    public boolean alphaChanged;
    public boolean backgroundChanged;
    public boolean clipChanged;
    public boolean dimmedChanged;
    public boolean heightChanged;
    public boolean shadowChanged;
    public boolean translationChanged;
    public boolean zChanged;
    /**
     * Milliseconds; reset sets it to -1, meaning no event chose a fixed delay.
     */
    public long animationDelay;
    public boolean requiresDelay;
    public final q.d_2<View> viewsToAnimate = new q.d_2<>();
    public final q.d_2<Property> propertiesToAnimate = new q.d_2<>();

    public final void setFromEvents(ArrayList<DismissibleStackView.AnimationEvent> arrayList) {
        // Reset first so flags and collections from the previous batch do not leak into this one;
        // an empty list leaves exactly the reset state.
        reset();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            DismissibleStackView.AnimationEvent event = (DismissibleStackView.AnimationEvent) arrayList.get(i);
            mergeWith(((DismissibleStackView.AnimationEvent) arrayList.get(i)).properties);
            int animationType = event.animationType;
            if (animationType == 5) {
                this.requiresDelay = true;
            }
            // Later events win. Type 10 alone gives 0.3 * 400 = 120 ms, and types 10 then 11 end
            // at 0.6 * 400 = 240 ms. requiresDelay is never cleared inside the loop, so one type-5
            // event is enough.
            if (animationType == 10) {
                this.animationDelay = (long) (0.3f * ((float) 400));
            } else if (animationType == 11) {
                this.animationDelay = (long) (0.6f * ((float) 400));
            }
        }
    }

    /**
     * Flags are ORed, so a merge can set a flag but never clear one. requiresDelay and
     * animationDelay are not merged here.
     */
    public final void mergeWith(AnimationProperties animationProperties) {
        this.translationChanged |= animationProperties.translationChanged;
        this.heightChanged |= animationProperties.heightChanged;
        this.alphaChanged |= animationProperties.alphaChanged;
        this.viewsToAnimate.a(animationProperties.viewsToAnimate);
        this.zChanged |= animationProperties.zChanged;
        this.shadowChanged |= animationProperties.shadowChanged;
        this.clipChanged |= animationProperties.clipChanged;
        this.backgroundChanged |= animationProperties.backgroundChanged;
        this.dimmedChanged |= animationProperties.dimmedChanged;
        this.propertiesToAnimate.a(animationProperties.propertiesToAnimate);
    }

    public final void reset() {
        this.translationChanged = false;
        this.heightChanged = false;
        this.alphaChanged = false;
        this.viewsToAnimate.clear();
        this.zChanged = false;
        this.shadowChanged = false;
        this.clipChanged = false;
        this.backgroundChanged = false;
        this.dimmedChanged = false;
        this.requiresDelay = false;
        this.animationDelay = -1;
        this.propertiesToAnimate.clear();
    }
}
