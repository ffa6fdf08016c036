package com.welvelia.ons.activities;

import static android.os.Build.VERSION_CODES.N;
import static android.os.Build.VERSION_CODES.O;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import b.c.a.c_2;
import b.c.a.f;
import b.c.a.g;
import b.c.a.k;
import b.c.a.m;
import b.c.a.r.h;

import com.google.android.material.snackbar.Snackbar;
import com.welvelia.ons.R;
import com.welvelia.ons.config.ColorUtils;
import com.welvelia.ons.util.AdManager;
import com.welvelia.ons.util.FirstRunUtils;
import com.welvelia.ons.util.GiftUtils;
import com.welvelia.ons.util.ImageLoader;
import com.welvelia.ons.util.ResourceStrings;
import com.welvelia.ons.util.ServiceUtils;
import com.welvelia.ons.util.StartupHelper;
import com.welvelia.ons.util.ThemeUtils;
import com.welvelia.ons.util.event.EventBus;
import com.welvelia.ons.widgets.OneSwitch;
import com.welvelia.ons.widgets.TypeWriter;
import com.welvelia.ons.widgets.onedrawer.OneDrawerView;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements c_2.c_3 {

    private ViewGroup container;
    private OneDrawerView drawer;

    private SharedPreferences prefs;

    private AdManager adHelper;
    private boolean snackbarStartRequested = false;
    private long giftReadyAt;
    private long proReminderAt;
    private m consentForm;
    private OneSwitch mainSwitch;
    private TextView mainSwitchText;
    private View mainSwitchBackground;
    private View handleCard, colorsCard, settingsCard, extraSettingsCard, layoutCard;

    private void setupAds() {
        if (isPremium()) {
            return;
        }
        if (!checkConsentStatus()){
            return;
        }
        if (adHelper != null) {
            return;
        }
        adHelper = new AdManager(this, c_2.e().b().a().a());
    }

    private void showWelcomeAnimation() {
        container.setClipToPadding(true);
        final TypeWriter typeWriter = (TypeWriter) LayoutInflater.from(this)
                .inflate(R.layout.type_writer_fullscreen, container, false);
        container.addView(typeWriter);
        final View firstChild = container.getChildAt(0);
        final View secondChild = container.getChildAt(1);
        firstChild.setAlpha(0);
        secondChild.setAlpha(0);
        typeWriter.setCharacterDelay(60);
        typeWriter.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        SpannableString spannableString = new SpannableString("Welcome to One Shade");
        ForegroundColorSpan color = new ForegroundColorSpan(0xff0b64f1);
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(ColorUtils.withAlpha(0xff0b64f1, 50));
        spannableString.setSpan(color, 11, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(backgroundColorSpan, 11, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        typeWriter.animateText(spannableString, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                typeWriter.animate().setStartDelay(840).alpha(0).setDuration(580)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                container.setClipToPadding(false);
                                container.removeView(typeWriter);
                                firstChild.animate().alpha(1).setDuration(580);
                                secondChild.animate().alpha(1).setDuration(580).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private boolean checkConsentStatus() {
        c_2 consentInformation = c_2.e();
        consentInformation.a(this);
        return consentInformation.b().a() != b.c.a.d_2.UNKNOWN;
    }


    private boolean hasAllPermissions() {
        return ServiceUtils.isNotificationListenerEnabled(this) && ServiceUtils.isAccessibilityEnabled(this);
    }

    private void showMiuiNotice() {
        if (Build.VERSION.SDK_INT >= 28) {
            String miuiVer = SystemProperties.get("ro.miui.ui.version.name");
            if (!miuiVer.isEmpty() && !prefs.getBoolean("miui_text_dont_show", false)) {
                new b.b.b.b.r.b_2(this).b("Miui 11").a_6(R.string.miui_11_text)
                        .c("Open all apps settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                                    startActivity(intent);
                                } catch (Exception ignored) {
                                }
                            }
                        }).b("Don't show again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("miui_text_dont_show", true).apply();
                    }
                }).c();
            }
        }
    }

    private void checkAppUpdate() {
        b.b.b.c.a.a.b_2 appUpdateManager = b.b.b.c.a.a.c_2.a(this);
        appUpdateManager.b().a(appUpdateInfo -> {
            // 2: an update is available, 0: flexible update type
            if (appUpdateInfo.i() == 2
                    && appUpdateInfo.a(0)) {
                try {
                    appUpdateManager.a(appUpdateInfo,
                            0, MainActivity.this, 101);
                    appUpdateManager.a(installState -> {
                        // 11: the update has been downloaded
                        if (installState.c() == 11) {
                            new b.b.b.b.r.b_2(this)
                                    .a("Update download finished.")
                                    .c("Install", new UpdateInstallListener(this, appUpdateManager))
                                    .a_7(false)
                                    .c();
                        }
                    });

                } catch (IntentSender.SendIntentException ignored) {
                }
            }
        });
    }

    private boolean isPremium() {
        int premiumSignature = prefs.getInt("premiumSignature", 0);
        return (119 >= 119 && premiumSignature <= 331);
    }

    private void setupAdsOrConsent() {
        if (isPremium()) {
            return;
        }
        if (checkConsentStatus()) {
            if (!GiftUtils.isGiftActive() && adHelper == null) {
                adHelper = new AdManager(this, c_2.e().b().a().a());
            }
        } else {
            showConsentForm();
        }
    }

    private void showConsentForm() {
        m setup = new m(g.a, g.b_4);
        setup.a("https://privacy.example/policy-pns");
        setup.a(false);
        setup.b(true);
        setup.a(k.f);
        setup.c(true);
        setup.e(true);
        setup.d(true);
        setup.f(false);
        setup.a(R.style.GDPRTheme);
        f network = new f();
        network.a("");
        setup.a(network);
        consentForm = setup;
        c_2.e().a(this, consentForm);
    }

    private void pauseAds() {
        if (adHelper != null) adHelper.pause();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isOpen()) {
            drawer.close(true);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply the theme.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        android.support.v4.main.a_2.a(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        container = findViewById(R.id.container);
        drawer = (OneDrawerView) container.getParent();

        if (prefs.getBoolean("firstStart", true)) {
            if (FirstRunUtils.isFirstRun(this)) {
                showWelcomeAnimation();
            }
            giftReadyAt = System.currentTimeMillis();
            proReminderAt = giftReadyAt + TimeUnit.MINUTES.toMillis(16);
            Resources resources = getResources();
            prefs.edit()
                    .putInt("panel_color", 0xfff2f2f2)
                    .putInt("fg_color", resources.getColor(R.color.colorAccent))
                    .putInt("default_brightness_color", resources.getColor(R.color.colorAccent))
                    .putInt("scrim_color", 0xb6000000)
                    .putInt("key_max_group_children", 8)
                    .putInt("num_qqs", 6)
                    .putBoolean("firstStart", false)
                    .putLong("giftReadyAt", giftReadyAt)
                    .putLong("showProReminderAt", proReminderAt)
                    .putBoolean("use_heads_up", Build.VERSION.SDK_INT >= N)
                    .apply();
        } else {
            giftReadyAt = prefs.getLong("giftReadyAt", -1);
            proReminderAt = prefs.getLong("showProReminderAt", -1);
            if (giftReadyAt == -1) {
                giftReadyAt = System.currentTimeMillis();
                prefs.edit()
                        .putLong("giftReadyAt", giftReadyAt)
                        .apply();
            }
            if (proReminderAt == -1 && FirstRunUtils.isFirstRun(this)) {
                proReminderAt = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(16);
                prefs.edit()
                        .putLong("showProReminderAt", proReminderAt)
                        .apply();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:
                    container.setBackgroundColor(0xff000000);
                    getWindow().setStatusBarColor(Color.BLACK);
                    if (Build.VERSION.SDK_INT >= O) {
                        getWindow().setNavigationBarColor(Color.BLACK);
                    }
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                default:
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            (Build.VERSION.SDK_INT >= O
                                    ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0));
                    if (Build.VERSION.SDK_INT >= O) {
                        getWindow().setNavigationBarColor(0xfff2f2f2);
                    }
                    break;
            }
        } else getWindow().setStatusBarColor(Color.LTGRAY);

        ViewGroup bigTitleContainer = findViewById(R.id.big_title_container);
        ((TextView) bigTitleContainer.getChildAt(0))
                .setText(getResources().getString(R.string.app_name));
        ((TextView) bigTitleContainer.getChildAt(1)).setText(
                ResourceStrings.getString("global_action_settings"));
        bigTitleContainer.getChildAt(1).setVisibility(View.VISIBLE);

        ViewGroup cardsContainer = findViewById(R.id.grid_cards);

        layoutCard = cardsContainer.getChildAt(0);
        colorsCard = cardsContainer.getChildAt(1);
        settingsCard = cardsContainer.getChildAt(2);
        extraSettingsCard = cardsContainer.getChildAt(3);
        handleCard = cardsContainer.getChildAt(4);

        layoutCard.setOnClickListener(view -> {
            view.setEnabled(false);
            startActivity(new Intent(this, LayoutActivity.class).putExtra("cardNumber", 0));
            pauseAds();
        });
        colorsCard.setOnClickListener(view -> {
            view.setEnabled(false);
            startActivity(new Intent(this, ColorsActivity.class).putExtra("cardNumber", 1));
            pauseAds();
        });
        settingsCard.setOnClickListener(view -> {
            view.setEnabled(false);
            startActivity(new Intent(this, SettingsActivity.class).putExtra("cardNumber", 2));
            pauseAds();
        });
        extraSettingsCard.setOnClickListener(view -> {
            view.setEnabled(false);
            startActivity(new Intent(this, SettingsActivity.class).putExtra("cardNumber", 3));
            pauseAds();
        });

        handleCard.setOnClickListener(view -> {
            view.setEnabled(false);
            startActivity(new Intent(this, HandleConfigActivity.class).putExtra("cardNumber", 4));
            pauseAds();
        });

        mainSwitchBackground = findViewById(R.id.main_switch_background);

        mainSwitch = findViewById(R.id.dialog_switch);
        mainSwitchText = findViewById(R.id.main_switch_text);

        mainSwitchBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setEnabled(false);
                if (Build.VERSION.SDK_INT < N) {
                    startActivity(new Intent(MainActivity.this, PermissionsActivity.class)
                            .putExtra("disable", hasAllPermissions()));
                } else if (mainSwitch.isChecked()) {
                    EventBus.getInstance().post(0, 1);
                    setMainSwitchChecked(false);
                    view.setEnabled(true);
                } else { // If not checked
                    if (ServiceUtils.isNotificationListenerEnabled(MainActivity.this)) {
                        PermissionsActivity.openAccessibilitySettings(MainActivity.this);
                    } else {
                        startActivity(new Intent(MainActivity.this,
                                PermissionsActivity.class));
                    }
                }
            }
        });
        setMainSwitchChecked(hasAllPermissions());

        setupAds();
        StartupHelper.start(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_additional, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        ImageLoader.release();
        if (adHelper != null) adHelper.destroy();
        adHelper = null;
        SettingsActivity.cached = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mainSwitch.isChecked()) {
            startActivity(new Intent(this, TutorialActivity.class));
        } else {
            Snackbar snackbar = Snackbar.make(mainSwitch, getResources().getString(R.string.app_not_running),
                    Snackbar.LENGTH_LONG);
            snackbar.setAction("Start now", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainSwitchBackground.callOnClick();
                    snackbarStartRequested = true;
                }
            });
            snackbar.k();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mainSwitchBackground.setEnabled(true);
        colorsCard.setEnabled(true);
        extraSettingsCard.setEnabled(true);
        settingsCard.setEnabled(true);
        layoutCard.setEnabled(true);
        handleCard.setEnabled(true);
        if (adHelper != null) adHelper.resume();
        setMainSwitchChecked(hasAllPermissions());
    }

    private boolean consentCheckDone;

    private void setMainSwitchChecked(boolean checked) {
        if (mainSwitch != null && mainSwitch.isChecked() != checked) {
            mainSwitch.setChecked(checked);
            mainSwitchText.setText(checked ? "On" : "Off");
            if (checked) {
                if (snackbarStartRequested) {
                    snackbarStartRequested = false;
                }


                if (!consentCheckDone) {
                    consentCheckDone = true;
                    setupAdsOrConsent();
                }

                checkAppUpdate();
                showMiuiNotice();
                if (Build.VERSION.SDK_INT >= N) {
                    mainSwitchBackground
                            .setBackgroundTintList(ColorStateList.valueOf(
                                    getResources().getColor(R.color.colorAccent)));
                    mainSwitchText.setTextColor(Color.WHITE);
                }
            } else {
                if (Build.VERSION.SDK_INT >= N) {
                    mainSwitchBackground
                            .setBackgroundTintList(ColorStateList.valueOf(
                                    getResources().getColor(R.color.card_background_color)));
                    mainSwitchText.setTextColor(mainSwitch.getCurrentTextColor());
                }
            }
        }
    }

    @Override
    public void a(h consentInfo) {
        c_2.e().a(this, consentForm, consentInfo.a());
    }

    @Override
    public void a(b.c.a.e_2 status, boolean consentRequired) {
        if (!consentRequired) return;
        if (!isPremium() && adHelper == null) {
            adHelper = new AdManager(this, status.a().a());
        }
    }
}
