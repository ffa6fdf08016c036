/*
 * Runnable that does one of three small jobs, chosen by kind, with target and arg cast to
 * kind-specific types. Kind 0 builds an event from the transport's provider, hands it to the
 * backend dispatcher and then releases a latch. Kind 1 cancels a notification by its tag. Any
 * other kind slides a view group up into place with a delayed animation.
 */
package task.runner;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import anim.Animations;

import app.settings.backup.NotificationCanceller;

import backend.Backend;
import backend.Event;
import backend.MediaDataInfo;

import com.welvelia.shades.stack.StatusBarNotificationCompatX;

import delivery.Priority;
import delivery.Provider;

import java.util.concurrent.CountDownLatch;

import model.TransportMessage;

import motion.Interpolator;

import reflect.Property;

public final class TaskDispatcher implements Runnable {
    /**
     * Transport for kind 0, NotificationCanceller for kind 1, and the ViewGroup to animate
     * otherwise.
     */
    public final Object target;

    /**
     * CountDownLatch for kind 0, the notification for kind 1, and the row whose height sets the
     * start offset otherwise.
     */
    public final Object  arg;

    // 0 flushes the transport, 1 cancels a notification, anything else slides a view in.
    public final int kind;

    public TaskDispatcher(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Transport transport = (Transport) target;
                CountDownLatch countDownLatch = (CountDownLatch) arg;
                Priority priorityDefault = Priority.HIGHEST;
                Provider<TransportMessage> transportInternal = transport.provider;
                // Only a MediaDataInfo provider can produce the event. Any other provider throws
                // before the latch is counted down, so a waiting SafeTaskListener waits out its
                // full timeout.
                if (transportInternal instanceof MediaDataInfo) {
                    Event eventBuilder = ((MediaDataInfo) transportInternal).transportImpl.createEvent(priorityDefault);
                    Backend backend = Backend.getInstance();
                    backend.dispatcher.dispatch(eventBuilder, 1);
                    // Counted down only after dispatch returns, which lets the waiting thread go
                    // on once the event has been handed off.
                    countDownLatch.countDown();
                    return;
                }
                throw new IllegalArgumentException("Expected instance of TransportImpl.");
            case 1:
                NotificationCanceller canceller = (NotificationCanceller) target;
                StatusBarNotificationCompatX notification = (StatusBarNotificationCompatX) arg;
                String str = notification.tag;
                // Cancels by tag with id 0, so only a notification posted under that tag and id 0
                // is removed.
                canceller.notificationManager.cancel(str, 0);
                return;
            default:
                ViewGroup highlightContainer = (ViewGroup) target;
                ViewGroup groupingRow = (ViewGroup) arg;
                Property<Object>[] propertyArr = Animations.properties;
                // Starts one row height below the resting spot and animates back to 0. For
                // example, a 120 px row makes the container start at y = 120 and rise over 250 ms
                // after a 200 ms delay.
                highlightContainer.setTranslationY(groupingRow.getHeight());
                highlightContainer.setVisibility(View.VISIBLE);
                ViewPropertyAnimator animate = highlightContainer.animate();
                animate.translationY(0.0F);
                animate.setStartDelay(200);
                animate.setDuration(250);
                animate.setInterpolator(new Interpolator());
                // A view reuses its ViewPropertyAnimator, so this drops any listener left by an
                // earlier animation.
                animate.setListener(null);
                animate.start();
        }
    }
}
