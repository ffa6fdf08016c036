/*
 * Builds the app's main screen. onCreate binds the toolbar, header, switch and six tile views to
 * click listeners. It also seeds or migrates shared preferences, creates a silent notification
 * channel, and may show a prompt about overriding stock controls. onResume re-enables those views
 * and starts the gifts pulse only when both the notification listener and the accessibility
 * service are enabled. ensurePermissions and onActivityResult send the user to PermissionsActivity
 * under request code 11223344 and, on Android 13 or later, consult the notification-permission
 * requester. showRateDialog picks a rating path from remote config before falling back to the base
 * exit dialog.
 */
package app.startup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.welvelia.shades.R;
import com.welvelia.shades.activities.PermissionsActivity;
import com.welvelia.shades.activities.SettingsActivity;
import com.welvelia.shades.widgets.RipplePulseLayout;
import com.zipoapps.permissions.MultiplePermissionsRequester;
import com.zipoapps.permissions.PermissionRequester;

import java.util.Objects;

import app.settings.backup.AppUtils;
import app.settings.backup.PermissionGate;
import app.settings.backup.PermissionLists;
import app.settings.backup.SignatureVerifier;
import app.settings.backup.UpdateChecker;
import callbacks.PermissionCallback;
import compat.AppSource;
import config.AppConfig;
import config.KeyValueStore;
import helper.AppHelper;
import helper.AppPreferences;
import rating.RatingFlow;
import shared.SessionHolder;

public class HomeActivity extends BaseActivity implements PermissionCallback {
    /**
     * Passed as the index to the header's MultiActionClickListener.
     */
    public static final int DEFAULT_INDEX = 0;
    public CompoundButton toggleSwitch;
    public Toolbar toolbar;
    public SharedPreferences prefs;
    /**
     * Built in onCreate for POST_NOTIFICATIONS; its fields c and e feed the grant check in
     * ensurePermissions and onActivityResult.
     */
    public PermissionRequester permissionRequester;

    /**
     * Holds a MultiplePermissionsRequester for the list from PermissionLists.getRequired();
     * assigned as the last step of onCreate.
     */
    public PermissionGate multiPermissionHolder;

    /**
     * onResume reads this only after a null check, so startGiftsPulse is reached only while it is
     * set.
     */
    public RipplePulseLayout pulseLayout;
    public ViewGroup container;
    public View headerView;
    public TextView titleText;
    /**
     * Set by startGiftsPulse: true while seenGiftsSection is false, false once it is true.
     */
    public boolean giftsVisible;
    public View tileOne;
    public View tileTwo;
    public View tileThree;
    public View tileFour;
    public View tileFive;
    public View tileSix;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Created during onCreate so it exists before ensurePermissions or onActivityResult can
        // use it.
        PermissionRequester requester = new PermissionRequester(this, "android.permission.POST_NOTIFICATIONS");
        permissionRequester = requester;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        container = findViewById(R.id.main_content);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        titleText = findViewById(R.id.motto);
        headerView = findViewById(R.id.header);
        toggleSwitch = findViewById(R.id.switch_on_off);
        toggleSwitch.setOnClickListener(new ToggleClickListener(this));

        View settingsButton = findViewById(R.id.tv_settings);
        // The settings button is optional in the layout, so a missing view is skipped instead of
        // dereferenced.
        if (settingsButton != null) {
            settingsButton.setOnClickListener(new SettingsRelaunchClickListener(this, 0));
        }

        headerView.setOnClickListener(new MultiActionClickListener(this, DEFAULT_INDEX));
        headerView.setOnLongClickListener(new LongClickToggleListener(this));

        // One editor collects first-start defaults, migrations and dark-theme defaults, so all of
        // them are written in a single apply at the end.
        SharedPreferences.Editor editor = prefs.edit();
        // firstStart defaults to true, so a store without the key gets the full default set and
        // firstStart is written as false in the same batch. Foreground and default brightness
        // colors both take title_green. Log brightness is on unless AppUtils.isSamsungDevice() is
        // true.
        if (prefs.getBoolean("firstStart", true)) {
            SignatureVerifier.isSignatureValid(this);
            int defaultColor = getResources().getColor(R.color.title_green);
            editor.putInt("panel_color", 0xfff5f5f5)
                    .putInt("fg_color", defaultColor)
                    .putInt("default_brightness_color", defaultColor)
                    .putFloat("scrim_alpha", 0.28f)
                    .putInt("key_max_group_children", 8)
                    .putInt("num_qqs", 6)
                    .putBoolean("firstStart", false)
                    .putBoolean("use_heads_up", true)
                    .putBoolean("use_log_brightness", !AppUtils.isSamsungDevice());
        } else {
            // Existing stores without scrim_alpha get it derived as one minus scrim_color's alpha
            // fraction. With the fallback 0xb6000000 the alpha byte is 0xb6 = 182, so scrim_alpha
            // = 1 - 182/255 ≈ 0.286.
            if (!prefs.contains("scrim_alpha")) {
                editor.putFloat("scrim_alpha", 1.0f - Color.alpha(prefs.getInt("scrim_color", 0xb6000000)) / 255f);
            }
            // Filled in only when absent, matching the first-start value of 6.
            if (!prefs.contains("num_qqs")) {
                editor.putInt("num_qqs", 6);
            }
        }

        // Runs on both branches, so first-start and existing stores alike get blur_amount 0.6 when
        // it is missing.
        if (!prefs.contains("blur_amount")) {
            editor.putFloat("blur_amount", 0.6f);
        }


        // A panel_color_dark of 0, whether missing or stored as 0, triggers writing all four dark
        // colors. This overwrites any existing key_notif_bg_dark, fg_color_dark and
        // default_brightness_color_dark.
        if (prefs.getInt("panel_color_dark", 0) == 0) {
            int defaultColor = getResources().getColor(R.color.title_green);
            editor.putInt("panel_color_dark", 0xff000000)
                    .putInt("key_notif_bg_dark", 0xff252525)
                    .putInt("fg_color_dark", defaultColor)
                    .putInt("default_brightness_color_dark", defaultColor);
        }
        // The batched edits above are written only when the signature check passes. Otherwise
        // every seeded or migrated value is dropped.
        if (SignatureVerifier.isSignatureValid(this)) editor.apply();

        // Light status and navigation bar icons are requested unless the grey resource resolves to
        // pure black; that color is then used for the navigation bar either way.
        int navColor = ContextCompat.getColor(this, R.color.material_grey_200);
        if (navColor != Color.BLACK) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR |
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }
        getWindow().setNavigationBarColor(navColor);

        // gifts_layout needs at least six children: getChildAt returns null past the last child,
        // and the setOnClickListener calls below would then throw.
        final ViewGroup gifts = findViewById(R.id.gifts_layout);
        tileOne = gifts.getChildAt(0);
        tileTwo = gifts.getChildAt(1);
        tileThree = gifts.getChildAt(2);
        tileFour = gifts.getChildAt(3);
        tileFive = gifts.getChildAt(4);
        tileSix = gifts.getChildAt(5);

        // Tiles map in order to layout, colors, settings relaunch and three settings cards; the
        // third tile uses the same listener type and index as the settings button.
        tileOne.setOnClickListener(new LayoutClickListener(this, 0));
        tileTwo.setOnClickListener(new ColorsClickListener(this, 0));
        tileThree.setOnClickListener(new SettingsRelaunchClickListener(this, 0));
        tileFour.setOnClickListener(new SettingsCardThreeListener(this));
        tileFive.setOnClickListener(new SettingsCardFourListener(this));
        tileSix.setOnClickListener(new SettingsCardFiveListener(this));

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // The channel is built only when the lookup finds none under this ID.
        if (notificationManager.getNotificationChannel("HEADS_UP_HELPER") == null) {
            NotificationChannel channel = new NotificationChannel("HEADS_UP_HELPER", "Heads Up Helper", NotificationManager.IMPORTANCE_DEFAULT);
            // No sound, vibration or badge, so posts to this channel stay silent.
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            channel.setShowBadge(false);
            channel.setDescription("This is needed for the peek feature of the app to work normally.");
            notificationManager.createNotificationChannel(channel);
        }
        // The prompt is skipped once override_stock is true. Otherwise the counter rises by one
        // per onCreate, and at a positive multiple of three the dialog shows instead of
        // incrementing. Trace: launches one to three move it 0→1→2→3, and the fourth launch shows
        // the dialog. A negative counter is neither shown nor incremented.
        if (!prefs.getBoolean("override_stock", false)) {
            int count = prefs.getInt("showOverrideSystemCounter", 0);
            if (count > 0 && count % 3 == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.hint);
                builder.setMessage(R.string.make_default_music_control);
                // Not cancelable, so the user must choose one of the two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.okay, new OverrideSettingsListener(this));
                builder.setNegativeButton(R.string.no, new OverrideCounterListener(this));
                builder.create().show();
            } else if (count > -1) {
                prefs.edit()
                        .putInt("showOverrideSystemCounter", prefs.getInt("showOverrideSystemCounter", 0) + 1)
                        .apply();
            }
        }

        // The gate gets its requester before being stored, so multiPermissionHolder is never set
        // to a gate without one.
        String[] permissions = PermissionLists.getRequired();
        PermissionGate gate = new PermissionGate();
        MultiplePermissionsRequester multipleRequester = new MultiplePermissionsRequester(this, permissions);
        gate.requester = multipleRequester;
        multiPermissionHolder = gate;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Hidden when AppSource.isPlay() is true; onResume also removes the item from the toolbar
        // menu in that case.
        menu.findItem(R.id.menu_check_update).setVisible(!AppSource.isPlay());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent flagged comingFromA11y reopens the permissions screen while
        // notification-listener access is still off.
        if (intent.getBooleanExtra("comingFromA11y", false) && !AppUtils.isNotificationListenerEnabled(this)) {
            openPermissionsActivity(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.menu_contact) {

            FragmentManager fm = getSupportFragmentManager();
            AppHelper userConfig = AppHelper.Companion.getInstance();
            RatingFlow rateFlow = userConfig.ratingFlow;
            // Opens the rating dialog through the rating flow of the shared AppHelper instance.
            rateFlow.showRateDialog(fm, -1, null, null);
        } else if (id == R.id.menu_check_update) {
            UpdateChecker.check(this, "main");
        }

        // Every item, handled or not, is also passed to the base implementation.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only tileTwo is null-checked because onCreate assigns all six tiles together, so one
        // check covers them. The tiles and the header are re-enabled on each resume.
        if (tileTwo != null) {
            tileTwo.setEnabled(true);
            tileSix.setEnabled(true);
            tileThree.setEnabled(true);
            tileFour.setEnabled(true);
            tileFive.setEnabled(true);
            tileOne.setEnabled(true);
        }

        headerView.setEnabled(true);

        updateSettingsState(hasAllPermissions());
        if (pulseLayout != null) {
            // The pulse starts only with both services enabled and isPlay() false; otherwise the
            // layout is hidden with INVISIBLE, so it keeps its space.
            if (hasAllPermissions() && !AppSource.isPlay()) {
                startGiftsPulse();
            } else {
                pulseLayout.setVisibility(View.INVISIBLE);
            }
        }

        if (AppSource.isPlay()) {
            // Removed on each resume when isPlay() is true, in addition to being hidden in
            // onCreateOptionsMenu.
            toolbar.getMenu().removeItem(R.id.menu_check_update);
        }
    }

    /**
     * Starts the pulse only while seenGiftsSection is false, and checks isPulsing so a repeated
     * resume does not restart the animator.
     */
    public final void startGiftsPulse() {
        boolean seenGiftsSection = prefs.getBoolean("seenGiftsSection", false);
        if (!seenGiftsSection) {
            if (!pulseLayout.isPulsing) {
                pulseLayout.pulseView.setVisibility(View.VISIBLE);
                pulseLayout.pulseAnimator.start();
                pulseLayout.isPulsing = true;
            }
            giftsVisible = true;
        } else {
            giftsVisible = false;
        }
    }

    @Override
    public void onDestroy() {
        // Clears both static current references before the base teardown.
        SessionHolder.current = null;
        SettingsActivity.current = null;
        super.onDestroy();
    }

    @Override
    public final void ensurePermissions() {
        // Either a comingFromA11y launch without notification-listener access or any missing
        // service opens the permissions screen with disable set to false.
        if (getIntent().getBooleanExtra("comingFromA11y", false) && !AppUtils.isNotificationListenerEnabled(this)) {
            openPermissionsActivity(false);
        }
        if (!hasAllPermissions()) {
            openPermissionsActivity(false);
        }

        // The POST_NOTIFICATIONS requester is consulted only on Android 13 (TIRAMISU) or later,
        // with both services enabled and not on a comingFromA11y launch; h() runs only while the
        // grant check on c and e fails.
        if (!getIntent().getBooleanExtra("comingFromA11y", false) && hasAllPermissions() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(permissionRequester.c, permissionRequester.e) != PackageManager.PERMISSION_GRANTED)
                permissionRequester.h();
        }
    }

    public void updateSettingsState(boolean changeTitle) {

    }

    /**
     * True only when both services are enabled; && skips the accessibility query when the listener
     * check is false.
     */
    public final boolean hasAllPermissions() {

        return AppUtils.isNotificationListenerEnabled(this) && AppUtils.isAccessibilityServiceEnabled(this);
    }

    /**
     * tryIndex travels as the disable extra. The fixed request code 11223344 is what
     * onActivityResult matches.
     */
    public final void openPermissionsActivity(boolean tryIndex) {
        Intent intent = new Intent(this, PermissionsActivity.class);
        intent.putExtra("disable", tryIndex);
        startActivityForResult(intent, 11223344);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the permissions screen returns, Android 13+ repeats the same
        // notification-permission check as ensurePermissions, whatever resultCode is.
        if (requestCode == 11223344) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(permissionRequester.c, permissionRequester.e) != PackageManager.PERMISSION_GRANTED)
                    permissionRequester.h();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showRateDialog() {
        AppHelper userConfig = AppHelper.Companion.getInstance();

        RatingFlow rateFlow = userConfig.ratingFlow;
        rateFlow.getClass();
        AppConfig.Param.BooleanParam rateInit = AppConfig.RATE_DIALOG_ENABLED;
        AppConfig remoteSettings = rateFlow.config;
        // With the rate dialog enabled in remote config, the mode decides the path. ALL starts the
        // rate flow and returns without the exit check, and NONE reaches the exit check. A
        // disabled dialog also goes straight to canExit.
        if (remoteSettings.getBoolean(rateInit).booleanValue()) {

            RatingFlow.Mode mode = remoteSettings.getEnum(AppConfig.RATE_MODE);
            switch (mode) {

                case NONE:
                    break;
                case VALIDATE_INTENT:
                    AppPreferences intentValidator = rateFlow.preferences;
                    intentValidator.getClass();
                    // rate_intent defaults to an empty string, so a missing value counts as not
                    // positive and breaks to the exit check.
                    String field = KeyValueStore.DefaultImpls.getString(intentValidator, "rate_intent", "");
                    // Only a stored positive intent leads on to the rating flow
                    if (!Objects.equals(field, "positive")) break;
                // VALIDATE_INTENT falls through into this case when its intent check passes.
                case ALL:
                    RatingFlow.startRateFlow(this, new helper.FinishAfterRateFlow(this, userConfig));
                    return;
            }
        }

        // The base exit dialog shows only when the exit handler allows leaving.
        if (userConfig.exitHandler.canExit(this)) {
            super.showRateDialog();
        }
    }
}
