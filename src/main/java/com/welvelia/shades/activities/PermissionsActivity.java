/*
 * Lists the permissions and services the app needs, or with the "disable" extra the ones to turn
 * off, and closes itself once every listed row is in the wanted state. onCreate styles the window
 * for the night mode, reads the extra and whether write-settings access is missing, and builds the
 * rows. It then starts the postponed shared-element transition after the list's first layout. Row
 * listeners and the static helpers at the bottom send the user to system settings screens, and the
 * helpers also work from other contexts. onResume re-checks every row, and in normal mode a
 * dual-SIM phone may first be asked for phone-state permission, whose result ends the screen.
 */
package com.welvelia.shades.activities;

import static android.os.Build.VERSION_CODES.O;

import android.Manifest;
import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.NLService1;
import com.welvelia.shades.R;

import java.util.ArrayList;
import java.util.List;

import app.settings.backup.AppUtils;
import app.startup.ActionClickListener;
import app.startup.BackHandlingActivity;
import app.startup.DialogCancelListener;
import app.startup.PermissionOrCustomizeClickListener;
import app.startup.StateClickListener;
import app.startup.SupportOrSettingsClickListener;
import settings.PermissionAdapter;
import settings.PermissionItem;
import settings.PermissionType;
import toast.ToastFactory;

public class PermissionsActivity extends BackHandlingActivity {
    public static int sState;
    public static int g;

    /**
     * Set only by finishAfterTransition, so the shared-element fade in onCreate runs only while
     * this screen is leaving, not while it enters.
     */
    private boolean transitionFinished;
    /**
     * Computed once in onCreate, so a write-settings row that was already granted at start is
     * neither shown nor required later in onResume.
     */
    private boolean needsWriteSettings;
    private boolean disableMode;
    private RecyclerView permissionsList;

    /**
     * Rows are added in a fixed order: write settings (only if missing at start), accessibility,
     * notifications, then in normal mode Bluetooth and dual SIM. In disable mode the list ends
     * after the notification row, because the two optional rows are only about granting.
     */
    private void buildPermissionList() {
        ArrayList<PermissionItem> itemList = new ArrayList<>();
        PermissionAdapter mAdapter = new PermissionAdapter(itemList, !disableMode);
        permissionsList.setHasFixedSize(true);
        permissionsList.setNestedScrollingEnabled(false);
        permissionsList.setLayoutManager(new LinearLayoutManager(this));
        permissionsList.setAdapter(mAdapter);

        // Checked state is read now for the first draw; onResume recomputes it for every row type
        // on each return from settings.
        if (needsWriteSettings) {
            PermissionItem systemPermission = new PermissionItem();
            systemPermission.type = PermissionType.WRITE_SETTINGS;
            systemPermission.text = getString(R.string.service_write);
            systemPermission.checked = Settings.System.canWrite(this);
            systemPermission.clickListener = new SupportOrSettingsClickListener(this, 1);
            itemList.add(systemPermission);
        }
        PermissionItem servicePermission = new PermissionItem();
        servicePermission.type = PermissionType.ACCESSIBILITY;
        servicePermission.text = getString(R.string.service_accessibility);
        servicePermission.checked = AppUtils.isAccessibilityServiceEnabled(this);
        // The accessibility disclosure comes first; its OK button proceeds.
        servicePermission.clickListener = new ActionClickListener(this, 1);
        itemList.add(servicePermission);

        PermissionItem notifPermission = new PermissionItem();
        notifPermission.type = PermissionType.NOTIFICATIONS;
        notifPermission.text = getString(R.string.service_notifications);
        notifPermission.checked = AppUtils.isNotificationListenerEnabled(this);
        // Write-settings access is sent for first, even from this row; only once it is granted
        // does the click open the notification-listener settings.
        notifPermission.clickListener = view -> {
            if (!Settings.System.canWrite(view.getContext())) {
                openWriteSettings();
            } else {
                // Any exception from starting the settings screen, not just a missing activity,
                // ends in the manual-grant toast instead of a crash.
                try {
                    // The fragment args let the settings screen highlight this app's entry
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    Bundle showFragmentArgs = new Bundle();
                    // The key has the form package/fully.qualified.ServiceClass, the component
                    // name the settings screen lists for the listener.
                    String ourServiceName = getPackageName() + "/" + NLService1.class.getName();
                    showFragmentArgs.putString(":settings:fragment_args_key", ourServiceName);
                    intent.putExtra(":settings:fragment_args_key", ourServiceName);
                    intent.putExtra(":settings:show_fragment_args", showFragmentArgs);
                    startActivity(intent);
                    ToastFactory.makeText(PermissionsActivity.this,
                            R.string.find_app_here, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    ToastFactory.makeText(PermissionsActivity.this,
                            "Notification service activity not found.\nPlease grant permission manually",
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        itemList.add(notifPermission);

        if (disableMode) {
            return;
        }
        // Bluetooth-connect is a runtime permission only from Android 12 (S), so older devices
        // never get this row; it is also left out when already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
            PermissionItem bluetoothPermission = new PermissionItem();
            bluetoothPermission.type = PermissionType.BLUETOOTH;
            bluetoothPermission.text = getString(R.string.service_bluetooth);
            bluetoothPermission.clickListener = new PermissionOrCustomizeClickListener(this, 0);
            itemList.add(bluetoothPermission);
        }
        // Both conditions are checked again in requestDualSimPermission, so this row and the
        // dialog agree on when phone-state access is still wanted.
        if (isDualSim() && !hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            PermissionItem phonePermission = new PermissionItem();
            phonePermission.type = PermissionType.DUAL_SIM;
            phonePermission.text = getString(R.string.service_dual_sim);
            phonePermission.clickListener = new StateClickListener(this, 0);
            itemList.add(phonePermission);
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isDualSim() {
        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as single SIM; two or more phone slots counts as dual
        // SIM.
        return tMgr != null && tMgr.getPhoneCount() >= 2;
    }

    /**
     * Flips the "qs_not_cool" preference between absent and present with false, instead of setting
     * a fixed value. Example: with the key absent, one call stores false and a second call removes
     * it again.
     */
    private void toggleQsPreference() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.contains("qs_not_cool")) {
            prefs.edit().remove("qs_not_cool").apply();
        } else {
            prefs.edit().putBoolean("qs_not_cool", false).apply();
        }
    }

    /**
     * Returns true when the dialog was shown, which tells onResume to keep the screen open until
     * the permission result arrives. The dialog has only an Allow button, and 69 is the request
     * code that onRequestPermissionsResult matches.
     */
    private boolean requestDualSimPermission() {
        if (isDualSim() && !hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Dual SIM")
                    .setMessage("To support dual SIM, please allow permission.")
                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PermissionsActivity.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    69);
                        }
                    })
                    .show();
            return true;
        }
        return false;
    }

    /**
     * The package URI opens the write-settings page for this app directly, not a list of all apps.
     */
    private void openWriteSettings() {
        Uri packageUri = Uri.parse("package:" + getPackageName());
        startIntent(this, new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri));
    }

    /**
     * Used by startIntent when no activity on the device handles the write-settings action.
     */
    private void showWriteSettingsNotFound() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Not found");
        builder.setMessage("The app was not able to find where the WRITE_SETTINGS permission is located " +
                "on your device. Please try to manually search for this in your phone's settings and " +
                "enable it.");
        builder.setPositiveButton("Okay, I'll try.", new DialogCancelListener());
        builder.show();
    }

    @Override
    public void finishAfterTransition() {
        transitionFinished = true;
        super.finishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postponeEnterTransition();
        setContentView(R.layout.activity_permissions);
        // Once a close has begun, the first child of each shared element's first child fades out
        // after 60 ms. The casts expect every shared element to be a ViewGroup whose first child
        // is also a ViewGroup.
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
                if (!transitionFinished) {
                    return;
                }
                for (View view : sharedElements) {
                    ((ViewGroup) ((ViewGroup) view).getChildAt(0))
                            .getChildAt(0).animate().setStartDelay(60).alpha(0);
                }
            }
        });
        // Night mode gets a black background and black bars. Day and undefined modes request dark
        // status-bar icons, and from Android O also dark navigation icons on a light grey bar.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                findViewById(R.id.container).setBackgroundColor(0xff000000);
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

        permissionsList = findViewById(R.id.permissions_recyclerview);
        // Without the "disable" extra the screen is in granting mode.
        disableMode = getIntent().getBooleanExtra("disable", false);
        needsWriteSettings = !Settings.System.canWrite(this);
        TextView title = findViewById(R.id.big_title);
        title.setTextSize(22);
        if (disableMode) {
            title.setText(R.string.permissions_to_disable);
        } else {
            title.setText(getResources().getString(R.string.permissions_are_required));
        }
        // The enter transition stays postponed from the start of onCreate until the list has been
        // laid out, so the shared elements animate to their final positions. The listener removes
        // itself, so it starts the transition only on the first layout pass.
        buildPermissionList();
        permissionsList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                startPostponedEnterTransition();
                permissionsList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which can come from a cancelled request, is ignored without
        // finishing or re-checking.
        if (grantResults.length == 0) return;
        // Request code 69 comes from the dual-SIM dialog. On grant the QS preference is toggled,
        // and the screen closes whether or not it was granted. Any other code re-runs the onResume
        // checks so the rows show the new state.
        if (requestCode == 69) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toggleQsPreference();
            }
            try {
                // Falls back to a plain finish if the transition-based finish throws.
                finishAfterTransition();
            } catch (Exception e) {
                finish();
            }
        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is done until onCreate has set an adapter. The three service checks are read
        // once per resume and shared by the row loop and the completion test.
        if (permissionsList.getAdapter() != null) {
            PermissionAdapter adapter = ((PermissionAdapter) permissionsList.getAdapter());
            boolean canWrite = Settings.System.canWrite(this);
            boolean service = AppUtils.isAccessibilityServiceEnabled(this);
            boolean notification = AppUtils.isNotificationListenerEnabled(this);
            for (PermissionItem item : adapter.getItems()) {
                switch (item.type) {
                    case WRITE_SETTINGS -> item.checked = canWrite;
                    case ACCESSIBILITY -> item.checked = service;
                    case NOTIFICATIONS -> item.checked = notification;
                    case BLUETOOTH -> item.checked = hasPermission(Manifest.permission.BLUETOOTH_CONNECT);
                    case DUAL_SIM -> item.checked = hasPermission(Manifest.permission.READ_PHONE_STATE);
                    default -> {
                    }
                }
            }
            // In normal mode, with write access missing at start, this becomes true only when it
            // is now granted and both services are on. Example: canWrite, notification and service
            // all true gives true, while notification false gives false. Bluetooth and dual SIM
            // never block it.
            boolean allGranted;
            if (disableMode) {
                // When disabling, both services have to be turned off
                allGranted = !notification && !service;
            } else {
                allGranted = (!needsWriteSettings || canWrite) && notification && service;
            }
            adapter.refresh();
            if (allGranted) {
                // Short-circuit order matters: in disable mode or while already finishing, the
                // dual-SIM dialog is never shown. Otherwise the screen finishes only when
                // requestDualSimPermission shows no dialog, that is on single-SIM phones or with
                // phone-state access already granted.
                if (disableMode || isFinishing() || !requestDualSimPermission()) {
                    try {
                        finishAfterTransition();
                    } catch (Exception e) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Goes on after the accessibility disclosure: write-settings access first where it is still
     * missing, then the accessibility settings.
     */
    public static void proceed(PermissionsActivity activity) {
        // Write-settings access is sought first when missing; the accessibility settings open only
        // when it is already granted.
        if (!Settings.System.canWrite(activity)) {
            activity.openWriteSettings();
        } else {
            launch(activity);
        }
    }

    /**
     * Opens the accessibility settings at this app's service.
     */
    public static void launch(Context context) {
        // A vendor-specific action is tried first, and the standard accessibility settings are
        // used only when nothing on the device resolves it.
        Intent intent = new Intent("com.samsung.accessibility.installed_service");
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        Bundle showFragmentArgs = new Bundle();
        // The extras carry this app's accessibility service name so the settings screen can point
        // to its entry.
        String ourServiceName = context.getPackageName() + "/" + MAccessibilityService.class.getName();
        showFragmentArgs.putString(":settings:fragment_args_key", ourServiceName);
        intent.putExtra(":settings:fragment_args_key", ourServiceName);
        intent.putExtra(":settings:show_fragment_args", showFragmentArgs);
        // The toast pointing to the entry shows only when the settings screen actually started.
        if (startIntent(context, intent)) {
            ToastFactory.makeText(context, R.string.find_app_here, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the intent, from any context; returns false when nothing could handle it.
     */
    public static boolean startIntent(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws; the flag is added to the passed intent itself.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            if (context instanceof PermissionsActivity
                    && Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(intent.getAction())) {
                ((PermissionsActivity) context).showWriteSettingsNotFound();
            } else {
                ToastFactory.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    /**
     * Same behaviour and return value as startIntent.
     */
    public static boolean launch(Context context, Intent intent) {
        return startIntent(context, intent);
    }

    /**
     * Same behaviour and return value as startIntent.
     */
    public static boolean start(Context context, Intent intent) {
        return startIntent(context, intent);
    }

    /**
     * Opens the usage-access settings, which the screen-time tile needs.
     */
    public static void startPermissionRequest(Context context) {
        // Failure reporting and the returned flag come from startIntent; the flag is dropped here.
        startIntent(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }
}
