package app.settings.backup;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;


import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.panel.ToggleSlider;

import app.shades.listeners.PanelWindowManager;
import settings.ActivityLauncher;
import settings.AppSettings;

/**
 * Links the brightness slider to the system brightness setting in both directions, observing
 * changes through a ContentObserver and a handler.
 */
public final class BrightnessController implements ToggleSlider.OnChangedListener {
    public final Context context;
    public final Handler handler;
    public final SettingsObserver observer;
    public final ReadBrightnessRunnable readBrightness;
    public final StartObservingRunnable startObserving;
    public final StopObservingRunnable stopObserving;
    public final ReadBrightnessModeRunnable readBrightnessMode;
    public final MessageHandler messageHandler;
    public final int maxValue;
    public final int minValue;

    public boolean permissionMissing;
    public boolean suppressUpdates;
    public ValueAnimator animator;
    public boolean sliderValueSet;
    public ToggleSlider slider;
    public boolean listening;
    public boolean ignoreSettingsChanges;

    public BrightnessController(Context context) {
        this.handler = new Handler(ActivityLauncher.looper);
        this.startObserving = new StartObservingRunnable();
        this.stopObserving = new StopObservingRunnable();
        this.readBrightnessMode = new ReadBrightnessModeRunnable();
        this.readBrightness = new ReadBrightnessRunnable();
        this.messageHandler = new MessageHandler();

        this.context = context;
        this.observer = new SettingsObserver(this.messageHandler);

        // Newer OnePlus devices use a 0..1023 brightness range regardless of the framework config
        if (Build.VERSION.SDK_INT >= 29 && Build.MANUFACTURER.equalsIgnoreCase("oneplus")
                && !Build.MODEL.startsWith("IN20"))
            this.maxValue = 1023;
        else this.maxValue = Resources.getSystem().getInteger(ResourceLookup.getResourceId("integer", "config_screenBrightnessSettingMaximum"));

        // The maximum can come from a fixed value while the minimum always comes from the
        // framework config.
        this.minValue = Resources.getSystem().getInteger(ResourceLookup.getResourceId("integer", "config_screenBrightnessSettingMinimum"));
    }


    /**
     * Animates the slider toward a system brightness value; nothing happens when the slider
     * already maps to that value.
     */
    public static void animateToBrightness(BrightnessController controller, int brightness) {
        int currBrightness = controller.slider.getValue();
        int minVal = controller.minValue;
        int maxVal = controller.maxValue;
        int translatedCurrBrightness = BrightnessCurve.scaleBrightness(currBrightness, minVal, maxVal);
        if (brightness != translatedCurrBrightness) {
            int sliderVal = brightness;
            // The inverse of BrightnessCurve.scaleBrightness; both use the same constants and the
            // same API < 30 condition, so they must be changed together.
            if (AppSettings.useLogBrightness && Build.VERSION.SDK_INT < 30) {
                // Converts the system value into a slider position on the gamma curve
                float original = ((float) brightness - (float) minVal) / ((float) maxVal - (float) minVal) * 12.0F;
                float result;
                if (original <= 1.0F) {
                    result = (float) (Math.sqrt((double) original) * 0.5);
                } else {
                    result = (float) Math.log(original - 0.28466892F) * 0.17883277F + 0.5599107F;
                }

                sliderVal = Math.round(1023.0F * result);
            }

            // The first value after listening starts jumps straight to the target, so the slider
            // does not sweep from a stale position.
            if (!controller.sliderValueSet) {
                controller.slider.setValue(sliderVal);
                controller.sliderValueSet = true;
            }

            ValueAnimator current = controller.animator;
            if (current != null && current.isStarted()) {
                controller.animator.cancel();
            }

            ValueAnimator newAnimator = ValueAnimator.ofInt(controller.slider.getValue(), sliderVal);
            controller.animator = newAnimator;
            newAnimator.addUpdateListener(new BrightnessAnimatorListener(controller));
            // Duration is proportional to the distance, with a full-range move taking 3 seconds;
            // for example 512 of max 1023 takes about 1501 ms.
            long duration = Math.abs(controller.slider.getValue() - sliderVal) * 3000 / controller.slider.getMax();
            controller.animator.setDuration(duration);
            controller.animator.start();
        }
    }

    /**
     * Slider callback; a progress of -1 means the toggle was switched, which turns off automatic
     * brightness.
     */
    public final void setBrightness(int progress, boolean fromUser) {
        if (this.suppressUpdates) {
            return;
        }
        ValueAnimator currentAnimator = this.animator;
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // While the user is dragging, system setting changes are ignored so the slider is not
        // pulled back by its own writes.
        this.ignoreSettingsChanges = fromUser;
        Context context = this.context;
        if (progress == -1) {
            // Without write-settings permission the flag is set and later brightness writes are
            // skipped too.
            if (!WriteSettingsHelper.checkWriteSettings(context)) {
                this.permissionMissing = true;
                return;
            }
            this.permissionMissing = false;
            if (!AppSettings.keepAutoBright) {
                try {
                    Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", 0);
                } catch (Throwable e) {
                }
            }
            return;
        }

        if (this.permissionMissing) {
            return;
        }

        int brightness = BrightnessCurve.scaleBrightness(progress, minValue, maxValue);
        try {
            Settings.System.putInt(context.getContentResolver(), "screen_brightness", brightness);
        } catch (Throwable e) {
        }

        // In this mode the brightness is also applied to the panel window, as a fraction from 0 to
        // 1 of maxValue.
        if (AppSettings.reserved) {
            // Requires context to be the accessibility service here.
            MAccessibilityService service = (MAccessibilityService) context;
            float touchProgress = (float) brightness / this.maxValue;
            final PanelWindowManager mPwManager = service.panelWindowManager;
            if (mPwManager != null) {
                mPwManager.layoutParams.screenBrightness = touchProgress;
                mPwManager.updateLayout();
            }
        }
    }

    public final void setSlider(ToggleSlider slider) {
        this.slider = slider;
        // With the log curve the slider works in a fixed 0..1023 space that is converted on use.
        if (AppSettings.useLogBrightness) {
            slider.setMax(1023);
        } else {
            slider.setMax(this.maxValue);
        }

    }

    /**
     * Starting and stopping are posted to the handler; a repeated call with the same state does
     * nothing.
     */
    public final void setListening(boolean listening) {
        if (this.listening != listening) {
            Handler handler = this.handler;
            if (handler != null) {
                this.listening = listening;
                if (listening) {
                    handler.post(this.startObserving);
                } else {
                    handler.post(this.stopObserving);
                    // Lets the next reading snap the slider again after listening resumes.
                    this.sliderValueSet = false;
                }

            }
        }
    }

    /**
     * Re-registers the observer, which avoids duplicate registration, reads the current state,
     * then attaches the slider listener through message 3.
     */
    private final class StartObservingRunnable implements Runnable {
        @Override
        public final void run() {
            SettingsObserver settingsObserver = BrightnessController.this.observer;
            ContentResolver resolver = BrightnessController.this.context.getContentResolver();
            resolver.unregisterContentObserver(settingsObserver);
            resolver.registerContentObserver(settingsObserver.brightnessModeUri, false, settingsObserver);
            resolver.registerContentObserver(settingsObserver.brightnessUri, false, settingsObserver);
            BrightnessController.this.readBrightnessMode.run();
            BrightnessController.this.readBrightness.run();
            BrightnessController.this.messageHandler.sendEmptyMessage(3);
        }
    }

    private final class StopObservingRunnable implements Runnable {
        @Override
        public final void run() {
            SettingsObserver settingsObserver = BrightnessController.this.observer;
            ContentResolver resolver = BrightnessController.this.context.getContentResolver();
            resolver.unregisterContentObserver(settingsObserver);
            BrightnessController.this.messageHandler.sendEmptyMessage(4);
        }
    }

    private final class ReadBrightnessModeRunnable implements Runnable {
        @Override
        public final void run() {
            BrightnessController controller = BrightnessController.this;
            boolean automatic;
            try {
                automatic = Settings.System.getInt(controller.context.getContentResolver(), "screen_brightness_mode", 0) == 1;
            } catch (Exception e) {
                return;
            }

            // Message 2 carries whether automatic mode is on; it sets the toggle's checked state.
            Message message = controller.messageHandler.obtainMessage(2, automatic);
            message.sendToTarget();
        }
    }

    private final class ReadBrightnessRunnable implements Runnable {
        @Override
        public final void run() {
            // In this mode the brightness is not read back from the system setting.
            if (AppSettings.reserved) {
                return;
            }
            BrightnessController controller = BrightnessController.this;

            int brightness;
            try {
                brightness = Settings.System.getInt(controller.context.getContentResolver(), "screen_brightness", -1);
                // A negative value means the setting could not be read, and the slider is left
                // unchanged.
                if (brightness < 0) {
                    return;
                }
            } catch (Exception e) {
                return;
            }

            Message message = controller.messageHandler.obtainMessage(1, brightness, 0);
            message.sendToTarget();
        }
    }

    /**
     * Applies results on the thread of the looper the handler was created on: 1 animates to a
     * brightness, 2 sets the toggle, 3 and 4 attach and detach the listener.
     */
    @SuppressLint("HandlerLeak")
    private final class MessageHandler extends Handler {
        @Override
        public final void handleMessage(Message message) {
            BrightnessController controller = BrightnessController.this;
            // Programmatic slider updates must not loop back into setBrightness; finally clears
            // the flag even on error.
            controller.suppressUpdates = true;
            try {
                switch (message.what) {
                    case 1:
                        BrightnessController.animateToBrightness(controller, message.arg1);
                        break;
                    case 2:
                        controller.slider.setChecked((Boolean) message.obj);
                        break;
                    case 3:
                        controller.slider.setOnChangedListener(controller);
                        break;
                    case 4:
                        controller.slider.setOnChangedListener(null);
                        break;
                    default:
                        super.handleMessage(message);
                        break;
                }
            } finally {
                controller.suppressUpdates = false;
            }
        }
    }

    public final class SettingsObserver extends ContentObserver {
        public final Uri brightnessModeUri;
        public final Uri brightnessUri;

        public SettingsObserver(MessageHandler handler) {
            super(handler);
            this.brightnessModeUri = Settings.System.getUriFor("screen_brightness_mode");
            this.brightnessUri = Settings.System.getUriFor("screen_brightness");
        }

        @Override
        public final void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            BrightnessController controller = BrightnessController.this;
            if (controller.ignoreSettingsChanges) {
                return;
            }
            Handler handler = controller.handler;
            if (brightnessModeUri.equals(uri)) {
                handler.post(controller.readBrightnessMode);
                handler.post(controller.readBrightness);
            } else if (brightnessUri.equals(uri)) {
                handler.post(controller.readBrightness);
            } else {
                handler.post(controller.readBrightnessMode);
                handler.post(controller.readBrightness);
            }
        }
    }
}
