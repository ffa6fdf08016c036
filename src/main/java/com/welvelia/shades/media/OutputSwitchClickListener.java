package com.welvelia.shades.media;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvelia.shades.R;

import app.settings.backup.AppUtils;
import graphics.ColorInterpolator;
import output.BluetoothHelper;
import output.OutputDeviceManager;
import output.OutputManager;
import settings.AppSettings;
import settings.ColorUtils;
import startup.OutputChooserClickListener;

/**
 * Opens the system media output panel on Android 11 and later, and builds an in-window output
 * chooser on older releases.
 */
public final class OutputSwitchClickListener implements View.OnClickListener {
    public final MediaPlaybackManager manager;
    public final MediaData data;

    public OutputSwitchClickListener(MediaPlaybackManager manager, MediaData data) {
        this.manager = manager;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        // The settings panel action and its extras are only used from API 30 (R); older devices
        // get the in-window chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent()
                    .setAction("com.android.settings.panel.action.MEDIA_OUTPUT")
                    .putExtra("com.android.settings.panel.extra.PACKAGE_NAME", data.packageName)
                    .putExtra("key_media_session_token", manager.controller.getSessionToken());
            manager.mediaSessionManager.startIntent(intent);
        } else {
            OutputChooser outputChooser = new OutputChooser(manager.context);
            Context context = outputChooser.context;
            final View inflate = LayoutInflater.from(context)
                    .inflate(R.layout.output_chooser_popup_layout, null, false);
            outputChooser.rootView = inflate;
            AppUtils.allowForceDark(inflate);
            outputChooser.rootView.setOnTouchListener(new OutputChooserTouchListener(outputChooser));
            OutputChooserLayout outputChooserLayout = outputChooser.rootView.findViewById(R.id.layout_root);
            outputChooser.chooserLayout = outputChooserLayout;
            outputChooserLayout.setCallback(outputChooser);
            outputChooser.headphonesLabel = context.getResources().getString(R.string.output_switcher_headphones);
            outputChooser.bluetoothLabel = context.getResources().getString(R.string.output_switcher_bluetooth);
            outputChooser.currentDevice = null;
            outputChooser.audioManager = (AudioManager) context.getSystemService("audio");
            OutputManager outputManager = OutputManager.getInstance(context);
            outputChooser.outputManager = outputManager;
            if (outputManager != null) {
                outputChooser.deviceManager = (OutputDeviceManager) outputManager.deviceManager;
                // The runnable is posted on the chooser layout and runs five seconds after the
                // click.
                outputChooser.chooserLayout.postDelayed(new OutputChooserRunnable(outputChooser), 5000L);
                outputChooser.deviceListener = outputChooser.new DeviceListener();
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter != null) {
                    int state = defaultAdapter.getState();
                    // State 12 is BluetoothAdapter.STATE_ON, and profile 1 is
                    // BluetoothProfile.HEADSET; a profile proxy is only requested when the adapter
                    // is fully on.
                    if (state == 12) defaultAdapter.getProfileProxy(context, outputChooser.profileListener, 1);
                    // State 11 is STATE_TURNING_ON, so an adapter that is still starting up is
                    // already treated as enabled.
                    if (state == 12 || state == 11) outputChooser.bluetoothEnabled = true;
                }
            } else {
                // Without an output manager the chooser shows no device items and registers no
                // device callbacks.
                outputChooser.chooserLayout.setItems(null);
            }
            // Bit 256 is SOFT_INPUT_ADJUST_RESIZE; it is set only for the addView call and cleared
            // right after, so later layout param updates do not carry it.
            outputChooser.layoutParams.softInputMode |= 256;
            outputChooser.windowManager.addView(outputChooser.rootView, outputChooser.layoutParams);
            outputChooser.layoutParams.softInputMode &= -257;
            if (outputChooser.outputManager != null) {
                BluetoothHelper bluetoothHelper = (BluetoothHelper) outputChooser.outputManager.bluetoothHelper;
                OutputChooser.DeviceListener deviceListener = outputChooser.deviceListener;
                // The helper's callback list is locked while adding, because other code may
                // iterate it at the same time.
                synchronized (bluetoothHelper.callbacks) {
                    bluetoothHelper.callbacks.add(deviceListener);
                }
                ((OutputDeviceManager) outputChooser.outputManager.deviceManager).callbacks.add(outputChooser.deviceCallback);
            }
            outputChooser.updateItems();
            outputChooser.chooserLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OutputChooserLayoutListener(outputChooser));
            int backgroundColor = data.backgroundColor;
            // The panel alpha is raised to at least 182 of 255, so the chooser background never
            // becomes more transparent than that.
            int panelColor = ColorInterpolator.setAlphaComponent(AppSettings.panelColor, Math.max(182, ColorUtils.getAlpha(AppSettings.panelColor)));
            boolean darkPanel = !ColorUtils.isLight(panelColor);
            // Dark panels need a 2.5 contrast ratio against the media color and light panels 2.0.
            int primaryColor = darkPanel ? ColorUtils.contrastColorOnDark(backgroundColor, panelColor, 2.5d) : ColorUtils.contrastColorOnLight(backgroundColor, panelColor, 2.0d);
            // -1 is opaque white (0xFFFFFFFF).
            int secondaryColor = darkPanel ? -1 : Color.BLACK;
            outputChooser.chooserLayout.setPrimaryColor(primaryColor);
            outputChooser.chooserLayout.setSecondaryColor(secondaryColor);
            outputChooser.chooserLayout.setBackgroundTintList(ColorStateList.valueOf(panelColor));
            // An alpha of 28 of 255 (about 11%) turns the secondary color into a faint divider
            // tint.
            int dividerColor = ColorInterpolator.setAlphaComponent(secondaryColor, 28);
            outputChooser.chooserLayout.findViewById(R.id.current_rule_container).setBackgroundColor(dividerColor);
            outputChooser.chooserLayout.findViewById(R.id.scroll_view).setBackgroundColor(dividerColor);
            TextView textView = outputChooser.chooserLayout.findViewById(android.R.id.button1);
            textView.setTextColor(primaryColor);
            textView.setOnClickListener(new OutputChooserClickListener(outputChooser, 1));
            // The artwork comes from the current view holder's album view, not from
            // MediaData.artwork.
            Drawable drawable = manager.deviceManager.albumView.getDrawable();
            outputChooser.chooserLayout.setTitle(data.song);
            outputChooser.chooserLayout.setSummary(data.artist);
            outputChooser.chooserLayout.setArtwork(drawable);
        }
    }
}
