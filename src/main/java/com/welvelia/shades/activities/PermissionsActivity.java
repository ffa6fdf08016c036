package com.welvelia.ons.activities;

import static android.os.Build.VERSION_CODES.O;

import android.Manifest;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelia.ons.MAccessibilityService;
import com.welvelia.ons.NLService1;
import com.welvelia.ons.R;
import com.welvelia.ons.config.PermissionAdapter;
import com.welvelia.ons.config.PermissionItem;
import com.welvelia.ons.util.ServiceUtils;
import com.welvelia.ons.util.toast.Toaster;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends AppCompatActivity {
    private boolean transitionFinished;
    private boolean needsWriteSettings;
    private boolean disableMode;
    private RecyclerView permissionsList;

    private void buildPermissionList() {
        List<PermissionItem> itemList = new ArrayList<>();
        PermissionAdapter mAdapter = new PermissionAdapter(itemList, !disableMode);
        permissionsList.setHasFixedSize(true);
        permissionsList.setNestedScrollingEnabled(false);
        permissionsList.setLayoutManager(new LinearLayoutManager(this));
        permissionsList.setAdapter(mAdapter);

        if (needsWriteSettings) {
            PermissionItem systemPermission = new PermissionItem();
            systemPermission.title = getString(R.string.service_write);
            systemPermission.granted = Settings.System.canWrite(this);
            systemPermission.clickListener = view -> openWriteSettings();
            itemList.add(systemPermission);
        }
        PermissionItem servicePermission = new PermissionItem();
        servicePermission.title = getString(R.string.service_accessibility);
        servicePermission.granted = ServiceUtils.isAccessibilityEnabled(this);
        servicePermission.clickListener = view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(view.getContext())) {
                openWriteSettings();
            } else {
                openAccessibilitySettings(PermissionsActivity.this);
            }
        };
        itemList.add(servicePermission);

        PermissionItem notifPermission = new PermissionItem();
        notifPermission.title = getString(R.string.service_notifications);
        notifPermission.granted = ServiceUtils.isNotificationListenerEnabled(this);
        notifPermission.clickListener = view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(view.getContext())) {
                openWriteSettings();
            } else {
                try {
                    // The fragment args let the settings screen highlight this app's entry
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    Bundle showFragmentArgs = new Bundle();
                    String ourServiceName = getPackageName() + "/" + NLService1.class.getName();
                    showFragmentArgs.putString(":settings:fragment_args_key", ourServiceName);
                    intent.putExtra(":settings:fragment_args_key", ourServiceName);
                    intent.putExtra(":settings:show_fragment_args", showFragmentArgs);
                    startActivity(intent);
                    Toaster.makeText(PermissionsActivity.this,
                            R.string.find_app_here, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toaster.makeText(PermissionsActivity.this,
                            "Notification service activity not found.\nPlease grant permission manually",
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        itemList.add(notifPermission);
    }

    private void toggleQsPreference() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.contains("qs_not_cool")) {
            prefs.edit().remove("qs_not_cool").apply();
        } else {
            prefs.edit().putBoolean("qs_not_cool", false).apply();
        }
    }

    private boolean requestDualSimPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int phoneCount = tMgr.getPhoneCount();
            if (phoneCount >= 2) {
                String permission = Manifest.permission.READ_PHONE_STATE;
                int res = a.h.e.a_2.a(this, permission);
                if (res != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.b("Dual SIM")
                            .a("To support dual SIM, please allow permission.")
                            .c("Allow", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(PermissionsActivity.this,
                                            new String[]{Manifest.permission.READ_PHONE_STATE},
                                            69);
                                }
                            })
                            .c();
                    return true;
                }
            }
        }
        return false;
    }

    private void openWriteSettings() {
        try {
            Uri packageUri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            b.b.b.b.r.b_2 builder = new b.b.b.b.r.b_2(this);
            builder.b("Not found");
            builder.a("The app was not able to find where the WRITE_SETTINGS permission is located " +
                    "on your device. Please try to manually search for this in your phone's settings and " +
                    "enable it.");
            builder.c("Okay, I'll try.", (dialog, which) -> dialog.cancel());
            builder.c();
        }
    }


    @Override
    public void finishAfterTransition() {
        transitionFinished = true;
        super.finishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postponeEnterTransition();
        setContentView(R.layout.activity_permissions);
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
        int nightModeFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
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
        } else getWindow().setStatusBarColor(Color.LTGRAY);

        permissionsList = findViewById(R.id.permissions_recyclerview);
        disableMode = getIntent().getBooleanExtra("disable", false);
        needsWriteSettings = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.System.canWrite(this);
        TextView title = findViewById(R.id.big_title);
        title.setTextSize(22);
        if (disableMode) {
            title.setText(R.string.permissions_to_disable);
        } else {
            title.setText(getResources().getString(R.string.permissions_are_required));
        }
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
        if (grantResults.length == 0) return;
        if (requestCode == 69) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toggleQsPreference();
                try {
                    finishAfterTransition();
                } catch (Exception e) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissionsList.getAdapter() != null) {
            boolean allGranted = false;
            PermissionAdapter adapter = ((PermissionAdapter) permissionsList.getAdapter());
            List<PermissionItem> list = adapter.getItems();
            if (needsWriteSettings) {
                boolean canWrite = Settings.System.canWrite(this);
                boolean service = ServiceUtils.isAccessibilityEnabled(this);
                boolean notification = ServiceUtils.isNotificationListenerEnabled(this);
                list.get(0).granted = canWrite;
                list.get(1).granted = service;
                list.get(2).granted = notification;
                allGranted = canWrite && notification && service;
            } else {
                boolean service = ServiceUtils.isAccessibilityEnabled(this);
                boolean notification = ServiceUtils.isNotificationListenerEnabled(this);
                list.get(0).granted = service;
                list.get(1).granted = notification;
                if (disableMode) {
                    // When disabling, both services have to be turned off
                    allGranted = !notification && !service;
                } else {
                    allGranted = notification && service;
                }
            }
            adapter.refresh();
            if (allGranted) {
                if (!requestDualSimPermission()) {
                    try {
                        finishAfterTransition();
                    } catch (Exception e) {
                        finish();
                    }
                }
            }
        }
    }


    public static void openAccessibilitySettings(Context context) {
        Intent intent = new Intent("com.samsung.accessibility.installed_service");
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        Bundle showFragmentArgs = new Bundle();
        String ourServiceName = context.getPackageName() + "/" + MAccessibilityService.class.getName();
        showFragmentArgs.putString(":settings:fragment_args_key", ourServiceName);
        intent.putExtra(":settings:fragment_args_key", ourServiceName);
        intent.putExtra(":settings:show_fragment_args", showFragmentArgs);
        context.startActivity(intent);
        Toaster.makeText(context, R.string.find_app_here, Toast.LENGTH_LONG).show();
    }
}
