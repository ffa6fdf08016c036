/*
 * Extends the home screen with a navigation drawer, a typed welcome on a fresh install, two stored
 * timestamps and ad setup that waits for a consent answer. onCreate reads the firstStart flag
 * before super.onCreate, wires the drawer entries, seeds or restores giftReadyAt and
 * showProReminderAt in prefs, then tries a silent ad setup. When updateSettingsState first shows
 * the state as on, setupAdsOrConsent either creates the AdManager or shows the consent form, and
 * the two callbacks named a finish that flow. adHelper is created at most once while null, paused
 * and resumed with the activity, and destroyed in onDestroy.
 */
package com.welvelia.shades.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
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
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;

import ads.AdManager;
import ads.GiftUtils;
import app.settings.backup.UpdateChecker;
import app.startup.ActionClickListener;
import app.startup.GiftClickListener;
import app.startup.HomeActivity;
import app.startup.MainActivityClickListener;
import app.startup.PremiumClickListener;
import app.startup.RateClickListener;
import app.startup.SupportOrSettingsClickListener;
import b.c.a.c_2;
import b.c.a.f;
import b.c.a.g;
import b.c.a.k;
import b.c.a.m;
import b.c.a.r.h;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.welvelia.shades.R;
import com.welvelia.shades.widgets.TypeWriter;

import java.util.concurrent.TimeUnit;

/**
 * The launcher: the home screen with the older main screen's drawer, welcome animation, notices,
 * update check, consent and ads.
 */
public class MainActivity extends HomeActivity implements c_2.c_3 {
    public static int sState;

    private DrawerLayout drawer;
    private AdManager adHelper;
    /**
     * Set when the user taps "Start now" on the tutorial snackbar; cleared the next time the state
     * is shown as on.
     */
    private boolean snackbarStartRequested = false;
    /**
     * Wall-clock millis from System.currentTimeMillis, mirrored in prefs under "giftReadyAt".
     */
    private long giftReadyAt;
    /**
     * Millis at which the reminder is due, mirrored under "showProReminderAt"; stays -1 when
     * neither branch of onCreate seeds it.
     */
    private long proReminderAt;
    /**
     * Kept so the a(h) callback can pass the same form object back; null until showConsentForm
     * runs.
     */
    private m consentForm;
    private TextView mainSwitchText;
    /**
     * A Boolean so null can mean nothing shown yet, which makes the first updateSettingsState call
     * always apply its colours and text.
     */
    private Boolean shownState;
    /**
     * Makes setupAdsOrConsent run at most once per activity instance, however often the state
     * flips on.
     */
    private boolean consentCheckDone;

    /**
     * Silent variant used from onCreate: it never shows the form, so with an unknown consent
     * status it does nothing and leaves the decision to setupAdsOrConsent.
     */
    private void setupAds() {
        if (isPremium()) {
            return;
        }
        if (!checkConsentStatus()) {
            return;
        }
        // Returning while adHelper exists keeps a single AdManager across the several places that
        // create one.
        if (adHelper != null) {
            return;
        }
        adHelper = new AdManager(this, c_2.e().b().a().a());
    }

    /**
     * Overlays a full-screen TypeWriter, hides the container's first two children, types the
     * greeting, then fades the overlay out and the children back in.
     */
    private void showWelcomeAnimation() {
        // Clipping stays on only while the overlay is shown; the end action turns it off again.
        container.setClipToPadding(true);
        final TypeWriter typeWriter = (TypeWriter) LayoutInflater.from(this)
                .inflate(R.layout.type_writer_fullscreen, container, false);
        // Both children are captured before addView, so the typewriter, added last, is never among
        // them; the container must already hold two children or setAlpha below fails on null.
        final View firstChild = container.getChildAt(0);
        final View secondChild = container.getChildAt(1);
        container.addView(typeWriter);
        firstChild.setAlpha(0);
        secondChild.setAlpha(0);
        typeWriter.setCharacterDelay(60);
        typeWriter.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        SpannableString spannableString = new SpannableString("Welcome to " + getString(R.string.app_name));
        ForegroundColorSpan color = new ForegroundColorSpan(0xff0b64f1);
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(ColorUtils.setAlphaComponent(0xff0b64f1, 50));
        // Offset 11 is the length of "Welcome to ", so both spans cover only the app name; with a
        // one-letter name the string has length 12 and the spans cover 11 to 12.
        spannableString.setSpan(color, 11, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(backgroundColorSpan, 11, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        typeWriter.animateText(spannableString, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Timeline after typing ends: 840 ms pause, 580 ms fade-out, then both children
                // fade in over 580 ms.
                typeWriter.animate().setStartDelay(840).alpha(0).setDuration(580)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                container.setClipToPadding(false);
                                container.removeView(typeWriter);
                                firstChild.animate().alpha(1).setDuration(580);
                                secondChild.animate().alpha(1).setDuration(580);
                            }
                        });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Calls a(this) on the instance from c_2.e() before reading the status, and reports true for
     * any status other than d_2.UNKNOWN, so an unknown status means no ads yet.
     */
    private boolean checkConsentStatus() {
        c_2 consentInformation = c_2.e();
        consentInformation.a(this);
        return consentInformation.b().a() != b.c.a.d_2.UNKNOWN;
    }

    // A fresh install, not an update.
    private boolean isFirstRun() {
        // Install and update times match only until the first update; any lookup failure counts as
        // not a fresh install.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs on API 28 and up when the system property is non-empty; because updateSettingsState
     * calls it on every switch to on, the dialog returns until "Don't show again" is chosen.
     */
    private void showMiuiNotice() {
        if (Build.VERSION.SDK_INT >= 28) {
            String miuiVer = SystemProperties.get("ro.miui.ui.version.name");
            if (!miuiVer.isEmpty() && !prefs.getBoolean("miui_text_dont_show", false)) {
                new MaterialAlertDialogBuilder(this).setTitle("Miui 11").setMessage(R.string.miui_11_text)
                        .setPositiveButton("Open all apps settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A failure to open the settings screen is swallowed, so the
                                // button can never crash the activity.
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                                    startActivity(intent);
                                } catch (Exception ignored) {
                                }
                            }
                        }).setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.edit().putBoolean("miui_text_dont_show", true).apply();
                            }
                        }).show();
            }
        }
    }

    private boolean isPremium() {
        int premiumSignature = prefs.getInt("premiumSignature", 0);
        return (119 >= 119 && premiumSignature <= 331);
    }

    /**
     * Unlike setupAds, an unknown consent status leads to the form here; a known status creates
     * ads unless a gift is active or an AdManager already exists.
     */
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
        // Stored before the hand-off because the a(h) callback reads consentForm.
        consentForm = setup;
        c_2.e().a(this, consentForm);
    }

    private void pauseAds() {
        if (adHelper != null) adHelper.pause();
    }

    public void closeDrawer() {
        drawer.closeDrawers();
    }

    @Override
    public void handleBack() {
        // Back closes an open drawer first; only with the drawer closed does it reach the home
        // screen's own handling.
        if (drawer.isDrawerOpen(findViewById(R.id.drawer))) {
            closeDrawer();
        } else {
            super.handleBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before the home screen's seeding clears the flag.
        SharedPreferences startPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as true, so an install that never stored the flag takes the
        // first-start branch.
        boolean firstStart = startPrefs.getBoolean("firstStart", true);
        super.onCreate(savedInstanceState);

        drawer = findViewById(R.id.drawer_layout);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(view -> drawer.open());
        mainSwitchText = findViewById(R.id.main_switch_text);
        pulseLayout = findViewById(R.id.drawer_gifts);
        pulseLayout.setOnClickListener(new GiftClickListener(this));
        findViewById(R.id.drawer_support).setOnClickListener(new SupportOrSettingsClickListener(this, 0));
        findViewById(R.id.drawer_privacy).setOnClickListener(new MainActivityClickListener(this));
        findViewById(R.id.drawer_terms).setOnClickListener(new RateClickListener(this, 0));
        findViewById(R.id.drawer_premium).setOnClickListener(new PremiumClickListener(this, 0));
        findViewById(R.id.drawer_more_apps).setOnClickListener(new ActionClickListener(this, 0));

        // The welcome plays only on a true fresh install, not on an update that still lacks the
        // flag.
        if (firstStart) {
            if (isFirstRun()) {
                showWelcomeAnimation();
            }
            giftReadyAt = System.currentTimeMillis();
            // Reminder due 16 minutes after the gift stamp: a stamp of 1,000,000 gives 1,000,000 +
            // 960,000 = 1,960,000.
            proReminderAt = giftReadyAt + TimeUnit.MINUTES.toMillis(16);
            prefs.edit()
                    .putLong("giftReadyAt", giftReadyAt)
                    .putLong("showProReminderAt", proReminderAt)
                    .apply();
        } else {
            // -1 marks a missing key; a lost gift stamp is reset to now, but a lost reminder is
            // re-seeded only on a fresh install.
            giftReadyAt = prefs.getLong("giftReadyAt", -1);
            proReminderAt = prefs.getLong("showProReminderAt", -1);
            if (giftReadyAt == -1) {
                giftReadyAt = System.currentTimeMillis();
                prefs.edit()
                        .putLong("giftReadyAt", giftReadyAt)
                        .apply();
            }
            if (proReminderAt == -1 && isFirstRun()) {
                proReminderAt = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(16);
                prefs.edit()
                        .putLong("showProReminderAt", proReminderAt)
                        .apply();
            }
        }

        // Runs last, after the layout and stored stamps are ready; with no consent answer yet it
        // creates nothing.
        setupAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_additional, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (adHelper != null) adHelper.destroy();
        // Cleared after destroy so nothing later reaches a destroyed AdManager.
        adHelper = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the tutorial item is handled here; every other item falls through to the home
        // screen.
        if (item.getItemId() != R.id.menu_tutorial) {
            return super.onOptionsItemSelected(item);
        }
        // The tutorial opens only while the switch is on; otherwise the snackbar offers to start
        // the app first.
        if (toggleSwitch.isChecked()) {
            startActivity(new Intent(this, TutorialActivity.class));
        } else {
            Snackbar snackbar = Snackbar.make(toggleSwitch, getResources().getString(R.string.app_not_running),
                    Snackbar.LENGTH_LONG);
            snackbar.setAction("Start now", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acts as a tap on the header and marks that the start came from the snackbar.
                    headerView.callOnClick();
                    snackbarStartRequested = true;
                }
            });
            snackbar.show();
        }
        return true;
    }

    @Override
    public void onPause() {
        pauseAds();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adHelper != null) adHelper.resume();
    }

    /**
     * Shows the service state on the switch and the header; turning on also runs the consent,
     * update and MIUI checks.
     */
    @Override
    public void updateSettingsState(boolean checked) {
        // The switch is synced even when the shown state is unchanged, so only the text, tint and
        // checks below are skipped on repeats.
        if (toggleSwitch.isChecked() != checked) {
            toggleSwitch.setChecked(checked);
        }
        // The null check comes first so the Boolean is never unboxed before its first assignment.
        if (shownState != null && shownState == checked) {
            return;
        }
        shownState = checked;
        mainSwitchText.setText(checked ? "On" : "Off");
        if (checked) {
            if (snackbarStartRequested) {
                snackbarStartRequested = false;
            }

            if (!consentCheckDone) {
                consentCheckDone = true;
                setupAdsOrConsent();
            }

            // The update check and notice run on every change from off to on, unlike the once-only
            // consent step.
            UpdateChecker.check(this, "main");
            showMiuiNotice();
            headerView.setBackgroundTintList(ColorStateList.valueOf(
                    getResources().getColor(R.color.colorAccent)));
            mainSwitchText.setTextColor(Color.WHITE);
        } else {
            headerView.setBackgroundTintList(ColorStateList.valueOf(
                    getResources().getColor(R.color.card_background_color)));
            // When off, the label takes the switch's own text colour so the two match.
            mainSwitchText.setTextColor(toggleSwitch.getCurrentTextColor());
        }
    }

    @Override
    public void a(h consentInfo) {
        c_2.e().a(this, consentForm, consentInfo.a());
    }

    @Override
    public void a(b.c.a.e_2 status, boolean consentRequired) {
        // Returns at once when consentRequired is false; otherwise creates ads from status.a().a()
        // unless premium or already created.
        if (!consentRequired) return;
        if (!isPremium() && adHelper == null) {
            adHelper = new AdManager(this, status.a().a());
        }
    }
}
