package physics;

import android.util.ArrayMap;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Springs float properties of one target object. Springs and end listeners are configured, then
 * started together by start(); one animator exists per target.
 */
public final class SpringAnimator {
    public static final WeakHashMap<Object, SpringAnimator> animators = new WeakHashMap<>();

    public final Object target;
    public final ArrayMap<FloatPropertyCompat, SpringParams> springConfigs = new ArrayMap<>();
    public final ArrayMap<FloatPropertyCompat, SpringAnimation> springAnimations = new ArrayMap<>();
    public final ArrayMap<FloatPropertyCompat, FlingAnimation> flingAnimations = new ArrayMap<>();
    public final ArrayList<SpringListener> endListeners = new ArrayList<>();

    public SpringAnimator(Object target) {
        this.target = target;
    }

    public static SpringAnimator getInstance(Object target) {
        SpringAnimator animator = animators.get(target);
        if (animator == null) {
            animator = new SpringAnimator(target);
            animators.put(target, animator);
        }
        return animator;
    }

    public final void spring(FloatPropertyCompat property, float to, float velocity) {
        springConfigs.put(property, new SpringParams(1500.0f, 0.75f, velocity, to));
    }

    /**
     * Starts every configured spring from the property's current value; the end listeners added
     * since the last start hear when each of these springs ends.
     */
    public final void start() {
        final ArrayList<SpringListener> listeners = new ArrayList<>(endListeners);
        for (int i = 0; i < springConfigs.size(); i++) {
            final FloatPropertyCompat property = springConfigs.keyAt(i);
            SpringParams params = springConfigs.valueAt(i);
            SpringAnimation animation = springAnimations.get(property);
            if (animation == null) {
                animation = new SpringAnimation(target, property);
                springAnimations.put(property, animation);
            }
            SpringForce force = new SpringForce(params.finalPosition);
            force.setStiffness(params.stiffness);
            force.setDampingRatio(params.dampingRatio);
            animation.setSpring(force);
            if (!listeners.isEmpty()) {
                animation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(DynamicAnimation anim, boolean canceled, float value, float velocity) {
                        anim.removeEndListener(this);
                        for (SpringListener listener : listeners) {
                            listener.onAnimationEnd(target, property, false, canceled, value, velocity);
                        }
                    }
                });
            }
            if (animation.isRunning()) {
                continue;
            }
            animation.setStartVelocity(params.startVelocity);
            animation.start();
        }
        springConfigs.clear();
        endListeners.clear();
    }

    public final Set<FloatPropertyCompat> allProperties() {
        HashSet<FloatPropertyCompat> properties = new HashSet<>(springAnimations.keySet());
        properties.addAll(flingAnimations.keySet());
        return properties;
    }

    public final boolean isAnimating(Set<FloatPropertyCompat> properties) {
        for (FloatPropertyCompat property : properties) {
            SpringAnimation spring = springAnimations.get(property);
            FlingAnimation fling = flingAnimations.get(property);
            if ((spring != null && spring.isRunning()) || (fling != null && fling.isRunning())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the running animations of the properties where they are.
     */
    public final void cancel(Set properties) {
        for (Object property : properties) {
            SpringAnimation spring = springAnimations.get(property);
            if (spring != null && spring.isRunning()) {
                spring.cancel();
            }
            FlingAnimation fling = flingAnimations.get(property);
            if (fling != null && fling.isRunning()) {
                fling.cancel();
            }
        }
    }

    public interface SpringListener {
        void onAnimationEnd(Object target, FloatPropertyCompat property, boolean wasFling, boolean canceled, float finalValue, float finalVelocity);
    }

    public static final class SpringParams {
        public final float stiffness;
        public final float dampingRatio;
        public final float startVelocity;
        public final float finalPosition;

        public SpringParams(float stiffness, float dampingRatio, float startVelocity, float finalPosition) {
            this.stiffness = stiffness;
            this.dampingRatio = dampingRatio;
            this.startVelocity = startVelocity;
            this.finalPosition = finalPosition;
        }
    }
}
