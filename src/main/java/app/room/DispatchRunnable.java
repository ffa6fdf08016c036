package app.room;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.exoplayer2.validation.E_2;
import com.welvelia.shades.media.MediaSeekBarManager;
import com.welvelia.shades.panel.qs.QSStatusIconsHolder;
import com.welvelia.shades.widgets.TipsLayout;

import java.util.ArrayList;
import java.util.Iterator;

import app.settings.backup.AppUtils;
import dynamics.FloatProperty;
import dynamics.SpringAnimation;
import jvm.Checks;
import physics.FlingEndListener;
import physics.FlingStartAction;
import physics.SpringAnimator;
import runtime.Guards;
import app.startup.HomeActivity;
import tasks.TaskRunnable;
import app.widget.DeferredViewTask;

/**
 * kind picks the action and the type target is cast to; any kind above 5 treats target as a
 * TipsLayout.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                Guards.verify(target);
                Checks.checkNotNullParameter(null, "this$0");
                throw null;
            case 1:
                androidx.work.impl.background.systemalarm.c_2.b((androidx.work.impl.background.systemalarm.c_2) target);
                return;
            case 2:
                HomeActivity homeActivity = (HomeActivity) target;
                int defaultIndex = HomeActivity.DEFAULT_INDEX;
                homeActivity.getClass();
                AppUtils.update(homeActivity);
                return;
            case 3:
                ((MediaSeekBarManager) target).update();
                return;
            case 4:
                QSStatusIconsHolder holder = (QSStatusIconsHolder) target;
                Handler handler = holder.handler;
                try {
                    ConnectivityManager connectivityManager = holder.connectivityManager;
                    // Capabilities are read on the current thread, and only the result is posted
                    // to the holder's handler.
                    handler.post(new E_2(holder, 2, connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())));
                    return;
                } catch (Exception e) {
                    handler.post(new DeferredViewTask(holder, 0));
                    return;
                }
            case 5:
                SpringAnimator springAnimator = (SpringAnimator) target;
                springAnimator.getClass();
                // Off the main thread this only logs; the start still goes ahead.
                if (!Looper.getMainLooper().isCurrentThread()) {
                    Log.e("PhysicsAnimator", "Animations can only be started on the main thread. If you are seeing this message in a test, call PhysicsAnimatorTestUtils#prepareForTest in your test setup.");
                }
                Object animatedTarget = springAnimator.weakTarget.get();
                // The target is weakly held; if it was collected, nothing starts and the pending
                // configs are kept rather than cleared.
                if (animatedTarget == null) {
                    Log.w("PhysicsAnimator", "Trying to animate a GC-ed object.");
                    return;
                }
                ArrayList startActions = new ArrayList();
                Iterator properties = springAnimator.getAnimatedProperties().iterator();
                while (properties.hasNext()) {
                    FloatProperty floatProperty = (FloatProperty) properties.next();
                    SpringAnimator.FlingConfig flingConfig = (SpringAnimator.FlingConfig) springAnimator.flingConfigs.get(floatProperty);
                    SpringAnimator.SpringParams springParams = (SpringAnimator.SpringParams) springAnimator.springConfigs.get(floatProperty);
                    float currentValue = floatProperty.getValue(animatedTarget);
                    // A fling config starts a fling; any spring params for the same property are
                    // deferred until the fling ends.
                    if (flingConfig != null) {
                        startActions.add(new FlingStartAction(springAnimator, flingConfig, currentValue, floatProperty, animatedTarget));
                    }
                    if (springParams != null) {
                        if (flingConfig == null) {
                            SpringAnimation springAnimation = (SpringAnimation) springAnimator.springAnimations.get(floatProperty);
                            // One SpringAnimation per property is created, configured and cached,
                            // then reused with fresh params on later starts.
                            if (springAnimation == null) {
                                springAnimation = new SpringAnimation(floatProperty, animatedTarget);
                                springAnimator.configureSpringAnimation(springAnimation, floatProperty);
                                springAnimator.springAnimations.put(floatProperty, springAnimation);
                            }
                            springParams.applyTo(springAnimation);
                            startActions.add(new TaskRunnable(springAnimation, 3));
                        } else {
                            // Inserted at index 0, ahead of end listeners already added.
                            springAnimator.endListeners.add(0, new FlingEndListener(springAnimator, floatProperty, flingConfig, springParams));
                        }
                    }
                }
                // Copies of the listener and action lists are taken because the originals are
                // cleared below.
                springAnimator.internalListeners.add(springAnimator.new InternalListener(animatedTarget, springAnimator.getAnimatedProperties(), new ArrayList(springAnimator.updateListeners), new ArrayList(springAnimator.endListeners), new ArrayList(springAnimator.endActions)));
                // Start actions run only after the internal listener is registered.
                Iterator actions = startActions.iterator();
                while (actions.hasNext()) {
                    ((Runnable) actions.next()).run();
                }
                // Clearing leaves the next start with an empty configuration.
                springAnimator.springConfigs.clear();
                springAnimator.flingConfigs.clear();
                springAnimator.updateListeners.clear();
                springAnimator.endListeners.clear();
                springAnimator.endActions.clear();
                return;
            default:
                TipsLayout.refresh((TipsLayout) target);
                return;
        }
    }
}
