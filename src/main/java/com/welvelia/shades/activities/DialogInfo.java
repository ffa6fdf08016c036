/*
 * Shows a small info dialog whose text comes from the "text" extra and whose single button depends
 * on the "mode" extra. Mode 2 opens the system live-wallpaper changer with PowerWallpaper
 * preselected. Any other value, including the default of 1, tries to expand the status bar's
 * settings panel.
 */
package com.welvelia.shades.activities;

import android.app.Activity;
import android.app.StatusBarManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvelia.shades.R;
import com.welvelia.shades.widgets.wallpaper.PowerWallpaper;

public class DialogInfo extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_info);
        Intent intent = getIntent();
        String infoText = intent.getStringExtra("text");
        // Without the extra, the text from the layout stays.
        if (infoText != null)
            ((TextView) findViewById(R.id.text)).setText(infoText);
        TextView button = findViewById(R.id.button1);
        if (intent.getIntExtra("mode", 1) == 2) {
            // The label is hard-coded here and replaces the one from the layout.
            button.setText("Update wallpaper");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    // The extra names PowerWallpaper as the component the wallpaper changer should
                    // offer.
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(DialogInfo.this, PowerWallpaper.class));
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A SecurityException from the status bar call is swallowed, so the dialog
                    // still finishes.
                    try {
                        ((StatusBarManager) getSystemService("statusbar")).expandSettingsPanel();
                    } catch (SecurityException ignored) {
                    }
                    finish();
                }
            });
        }
    }
}
