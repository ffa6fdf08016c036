/*
 * Builds the tutorial page list and hands it to the base class's setUpTutorial. The wifi page is
 * added only on Android 9 and later, and the Chrome page only when Chrome has a launchable
 * activity. The activity posts EventBus events when it regains window focus and when it is
 * destroyed.
 */
package com.welvelia.shades.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.welvelia.shades.R;
import com.welvelia.ons.util.events.EventBus;
import com.welvelia.ons.util.tutorial.TutorialBaseActivity;
import com.welvelia.ons.util.tutorial.TutorialPage;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends TutorialBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();

        List<TutorialPage> items = new ArrayList<>();
        items.add(new TutorialPage("Making things perfect", res.getString(R.string.setup_description),
                R.drawable.ic_circles_checkbox));
        // The four pages up to the launcher gesture are always added in this order, so the tiles
        // page is always at index 1.
        items.add(new TutorialPage(4, "Special tiles",
                res.getString(R.string.description_tiles_tutorial)));
        items.add(new TutorialPage(5, "Aggressive memory cleaning",
                res.getString(R.string.description_wallpaper)));
        items.add(new TutorialPage(0, "Home screen gesture",
                res.getString(R.string.description_launcher_gesture)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            items.add(new TutorialPage(1, "Wifi name", res.getString(R.string.description_wifi_pie_message)));
        }
        if (isChromeInstalled()) {
            items.add(new TutorialPage(3, "Chrome tabs",
                    res.getString(R.string.description_chrome_tutorial)));
        }

        setUpTutorial(items);

        // Jumps straight to the Special tiles page, which the fixed page order keeps at index 1.
        if (getIntent().getBooleanExtra("show_tiles", false)) {
            viewPager.setCurrentItem(1);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the focus-gain dispatch(3, 2) as the tutorial closes, then sends post(4).
        EventBus.getInstance().dispatch(3, 2);
        EventBus.getInstance().post(4);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            EventBus.getInstance().dispatch(3, 2);
        }
    }

    @Override
    public void onTutorialFinished() {
        // finishAfterTransition lets an exit transition play before the activity closes.
        finishAfterTransition();
    }

    public boolean isChromeInstalled() {
        // Null when the package is absent or has no launch activity. The follow-up query also
        // requires an activity that resolves with MATCH_DEFAULT_ONLY.
        Intent chromeIntent = getPackageManager().getLaunchIntentForPackage("com.android.chrome");
        if (chromeIntent == null) {
            return false;
        }
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(chromeIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
