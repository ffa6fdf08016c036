package com.welvelia.shades.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.welvelia.shades.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.settings.backup.BackupRestoreListener;
import app.settings.backup.BackupSaveListener;
import app.settings.backup.FileDeleteListener;

/**
 * Backup rules, the support screen, the tutorial and the info dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsExtrasTest {

    private static File backupDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "OneShade Backups");
    }

    private static File writeBackup(Activity activity, String name) {
        TextInputLayout layout = new TextInputLayout(activity);
        EditText edit = new EditText(activity);
        layout.addView(edit);
        edit.setText(name);
        new BackupSaveListener(layout, activity).onClick(null, 0);
        return new File(backupDir(), name + ".xml");
    }

    @Test
    public void backupIsWrittenAndRestoredWithoutPremiumKeysAndWithOpaqueColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putInt("panel_color", 0x40123456).putBoolean("auto_dark_mode", true)
                .putInt("num_qqs", 8).putString("qs_icon_shape", "heart").commit();
        File backup = writeBackup(activity, "night");
        assertTrue(backup.exists());
        assertEquals("Backup saved", ShadowToast.getTextOfLatestToast());

        prefs.edit().clear().putBoolean("later", true).putInt("premiumSignature", 7).commit();
        new BackupRestoreListener(new ArrayList<>(Arrays.asList(backup)), activity).onClick(null, 0);
        assertEquals(0xff123456, prefs.getInt("panel_color", 0));
        assertTrue(prefs.getBoolean("auto_dark_mode", false));
        assertEquals("heart", prefs.getString("qs_icon_shape", null));
        // Premium-only keys stay out for a non-premium user; keys absent from the backup go,
        // except the premium signature.
        assertFalse(prefs.contains("num_qqs"));
        assertFalse(prefs.contains("later"));
        assertEquals(7, prefs.getInt("premiumSignature", 0));
    }

    @Test
    public void restoreRejectsAFileThatIsNoBackup() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        backupDir().mkdirs();
        File bad = new File(backupDir(), "bad.xml");
        java.nio.file.Files.write(bad.toPath(), "<map/>".getBytes());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("kept", true).commit();
        new BackupRestoreListener(new ArrayList<>(Arrays.asList(bad)), activity).onClick(null, 0);
        assertEquals(activity.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("kept", false));
    }

    @Test
    public void longPressDeleteKeepsNamesAndFilesAligned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File a = writeBackup(activity, "a");
        File b = writeBackup(activity, "b");
        ArrayList<File> files = new ArrayList<>(Arrays.asList(a, b));
        ArrayList<String> names = new ArrayList<>(Arrays.asList("a", "b"));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setAdapter(new ArrayAdapter<>(activity, R.layout.restore_item, names), null).show();
        assertTrue(new FileDeleteListener(files, names, dialog).onItemLongClick(null, null, 0, 0));
        assertFalse(a.exists());
        assertEquals(Arrays.asList("b"), names);
        assertEquals(Arrays.asList(b), files);
    }

    @Test
    public void tutorialPagesRunToTheEndAndOpenOnTheTilesPage() {
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class,
                new Intent().putExtra("show_tiles", true)).setup();
        TutorialActivity activity = controller.get();
        int pages = activity.viewPager.getAdapter().getCount();
        assertTrue(pages >= 4);
        assertEquals(1, activity.viewPager.getCurrentItem());
        for (int i = 1; i < pages; i++) {
            activity.nextButton.performClick();
        }
        assertEquals("Done", activity.nextButton.getText().toString());
        activity.nextButton.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Leaving the tutorial resumes the service's event watch (channel 3, code 2) and ends the
        // label learning (channel 4); both wait for their listener.
        java.util.List<com.welvelia.ons.util.events.Event> events = new ArrayList<>();
        com.welvelia.ons.util.events.EventBus bus = com.welvelia.ons.util.events.EventBus.getInstance();
        bus.register(3, events::add);
        bus.register(4, events::add);
        bus.unregister(3);
        bus.unregister(4);
        assertEquals(2, events.size());
        assertEquals(2, events.get(0).getCode());
    }

    @Test
    public void infoDialogShowsItsTextAndClosesOnItsButton() {
        DialogInfo activity = Robolectric.buildActivity(DialogInfo.class,
                new Intent().putExtra("text", "Tile not found")).setup().get();
        assertEquals("Tile not found", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        activity.findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoDialogModeTwoOffersTheLiveWallpaper() {
        DialogInfo activity = Robolectric.buildActivity(DialogInfo.class,
                new Intent().putExtra("mode", 2)).setup().get();
        activity.findViewById(R.id.button1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", started.getAction());
        assertNotNull(started.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
    }

    @Test
    public void supportScreenWithoutStoreOffersNothingToBuy() {
        SupportDevelopmentActivity activity = Robolectric.buildActivity(SupportDevelopmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-", ((TextView) activity.findViewById(R.id.donate_coffee)).getText().toString());
        ((android.view.View) activity.findViewById(R.id.donate_coffee).getParent().getParent()).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
