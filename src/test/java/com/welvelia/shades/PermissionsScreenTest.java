package com.welvelia.shades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.welvelia.shades.activities.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> rows(PermissionsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.permissions_recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.permission_text)).getText().toString());
        }
        return rows;
    }

    @Test
    public void rowsOpenTheirScreensAndTheScreenFinishesWhenAllIsGranted() {
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup().visible();
        PermissionsActivity activity = controller.get();
        List<String> rows = rows(activity);
        assertTrue(rows.contains(app.getString(R.string.service_accessibility)));
        assertTrue(rows.contains(app.getString(R.string.service_notifications)));
        assertTrue(rows.contains(app.getString(R.string.service_bluetooth)));
        RecyclerView list = activity.findViewById(R.id.permissions_recyclerview);
        int a11y = rows.indexOf(app.getString(R.string.service_accessibility));
        assertFalse(((CompoundButton) list.getChildAt(a11y).findViewById(R.id.permission_checkbox)).isChecked());

        // The accessibility row shows the disclosure first; OK goes on to the settings.
        list.getChildAt(a11y).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String action = shadowOf(app).getNextStartedActivity().getAction();
        assertTrue(action.equals(Settings.ACTION_ACCESSIBILITY_SETTINGS) || action.equals(Settings.ACTION_MANAGE_WRITE_SETTINGS));

        list.getChildAt(rows.indexOf(app.getString(R.string.service_notifications))).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        list.getChildAt(rows.indexOf(app.getString(R.string.service_bluetooth))).performClick();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationListenerAccessGranted(
                new ComponentName(app, NLService1.class), true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                app.getPackageName() + "/" + MAccessibilityService.class.getName());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CompoundButton) list.getChildAt(a11y).findViewById(R.id.permission_checkbox)).isChecked());
        assertEquals(!Settings.System.canWrite(app), !activity.isFinishing());
    }

    @Test
    public void dualSimRowAsksForPhoneStateAndAGrantFinishes() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneCount(2);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().visible().get();
        List<String> rows = rows(activity);
        RecyclerView list = activity.findViewById(R.id.permissions_recyclerview);
        list.getChildAt(rows.indexOf(app.getString(R.string.service_dual_sim))).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(69, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("qs_not_cool"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dualSimDialogDeniedOnceAllElseIsGrantedFinishesWithoutAskingAgain() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneCount(2);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationListenerAccessGranted(
                new ComponentName(app, NLService1.class), true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                app.getPackageName() + "/" + MAccessibilityService.class.getName());
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup().visible();
        PermissionsActivity activity = controller.get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("To support dual SIM, please allow permission.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.onRequestPermissionsResult(69, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        assertTrue(activity.isFinishing());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disableModeFinishesOnceBothServicesAreOff() {
        Intent intent = new Intent(app, PermissionsActivity.class).putExtra("disable", true);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.permissions_to_disable), ((TextView) activity.findViewById(R.id.big_title)).getText().toString());
        assertTrue(activity.isFinishing());
    }
}
