package com.welvelia.shades.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.PanelTestSupport;
import com.welvelia.shades.R;
import com.welvelia.shades.stack.ScrimView;
import com.welvelia.shades.widgets.preference.HighlightPreferenceGroupAdapter;
import com.welvelia.shades.widgets.preference.ImageListPreferenceDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import javax.imageio.ImageIO;

import app.settings.ColorsFragment;
import app.settings.HeadsUpSettingsFragment;
import app.settings.LayoutSettingsFragment;
import app.settings.MainSettingsFragment;
import app.settings.SimplePreferenceFragment;
import app.settings.UsageAccessFragment;
import app.settings.backup.FeatureGate;
import app.shades.listeners.PanelWindowManager;
import blur.WallpaperBlur;

/**
 * The settings screens as the home cards open them (card 0 layout, 1 colours,
 * 2-5 settings cards, card 5 with scrollTo), the handle editor, upgrade and the shortcut.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlainWallpaperManager.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static <T extends SettingsActivity> T open(Class<T> cls, int card, String scrollTo) {
        Intent intent = new Intent().putExtra("cardNumber", card);
        if (scrollTo != null) {
            intent.putExtra("scrollTo", scrollTo);
        }
        T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragmentCompat fragment(SettingsActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.card_prefs_content);
    }

    private static String title(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeCardsOpenTheirScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.ViewGroup cards = home.findViewById(R.id.gifts_layout);
        java.util.List<Class<? extends SettingsActivity>> screens = java.util.Arrays.asList(LayoutActivity.class, ColorsActivity.class, SettingsActivity.class,
                SettingsActivity.class, SettingsActivity.class, SettingsActivity.class);
        Class<?>[] fragments = {LayoutSettingsFragment.class, ColorsFragment.class, UsageAccessFragment.class,
                HeadsUpSettingsFragment.class, SimplePreferenceFragment.class, MainSettingsFragment.class};
        for (int i = 0; i < 6; i++) {
            cards.getChildAt(i).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), intent.getComponent().getClassName());
            SettingsActivity screen = Robolectric.buildActivity(screens.get(i), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fragments[i], fragment(screen).getClass());
        }
    }

    @Test
    public void colorsScreenStoresAColourChangeAndShowsItInThePreview() {
        ColorsActivity activity = open(ColorsActivity.class, 1, null);
        prefs.edit().putInt("key_notif_bg", 0xff336699).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xff336699, activity.preview.getNotificationsColor());
    }

    @Test
    public void colorsPreviewDrawsTheUnsetNotificationCardWhite() {
        ColorsActivity activity = open(ColorsActivity.class, 1, null);
        android.graphics.Canvas canvas = new android.graphics.Canvas();
        activity.preview.draw(canvas);
        // The card is the last rounded rectangle drawn.
        org.robolectric.shadows.ShadowLegacyCanvas shadow = org.robolectric.shadow.api.Shadow.extract(canvas);
        assertEquals(android.graphics.Color.WHITE, shadow.getLastDrawnRoundRect().paint.getColor());
    }

    @Test
    public void colorsResetAllAsksThenWritesTheDefaults() {
        ColorsActivity activity = open(ColorsActivity.class, 1, null);
        prefs.edit().putInt("panel_color", 0xff00ff00).putString("bg_type", "image_blur").commit();
        fragment(activity).findPreference("key_reset_all_colors").performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.reset_colors_title), title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-657931, prefs.getInt("panel_color", 0));
        assertEquals(-15066598, prefs.getInt("key_notif_bg_dark", 0));
        // The screen is inflated again, so the background type is back at its default.
        assertEquals("color", prefs.getString("bg_type", null));
        // The reloaded screen keeps its listeners: reset asks again.
        fragment(activity).findPreference("key_reset_all_colors").performClick();
        assertNotSame(dialog, latestDialog());
    }

    @Test
    public void lockedPremiumPreferencesOpenTheUpgradeScreen() {
        ColorsActivity colors = open(ColorsActivity.class, 1, null);
        Preference wallpaper = fragment(colors).findPreference("wallpaper_res");
        assertNotNull(wallpaper.getIcon());
        wallpaper.performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(colors).getNextStartedActivity().getComponent().getClassName());

        LayoutActivity layout = open(LayoutActivity.class, 0, null);
        fragment(layout).findPreference("num_qqs").performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(layout).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wallpaperIsCroppedOneToTwoOrRemoved() throws Exception {
        // The exempt key opens the premium wallpaper for this test.
        FeatureGate.lockedKey = "wallpaper_res";
        try {
            ColorsActivity activity = open(ColorsActivity.class, 1, null);
            // The old wallpaper's file stays until the new one is cropped.
            java.io.File old = oldImageFile("wallpaper_res");
            Preference wallpaper = fragment(activity).findPreference("wallpaper_res");
            wallpaper.performClick();
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(203, crop.requestCode);
            assertTrue(old.exists());
            android.net.Uri out = android.net.Uri.parse("file:///cache/wall1.jpg");
            shadowOf(activity).receiveResult(crop.intent, android.app.Activity.RESULT_OK, new Intent().putExtra(
                    com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_RESULT, new com.canhub.cropper.CropImage.ActivityResult(
                            out, out, null, new float[8], new android.graphics.Rect(0, 0, 300, 600), 0,
                            new android.graphics.Rect(0, 0, 600, 600), 1)));
            assertEquals(out.toString(), prefs.getString("wallpaper_res", null));
            assertFalse(old.exists());

            wallpaper.performClick();
            latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertNull(prefs.getString("wallpaper_res", null));
        } finally {
            FeatureGate.lockedKey = null;
        }
    }

    @Test
    public void autoDarkModeShowsTheDarkColourKeys() {
        ColorsActivity activity = open(ColorsActivity.class, 1, null);
        PreferenceFragmentCompat fragment = fragment(activity);
        assertFalse(fragment.findPreference("panel_color_dark").isVisible());
        ((SwitchPreference) fragment.findPreference("auto_dark_mode")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("auto_dark_mode", false));
        ((com.welvelia.shades.widgets.ColorsTogglePreferenceGroup) fragment.findPreference("current_colors"))
                .contentView.findViewById(R.id.colors_state_dark).performClick();
        assertTrue(fragment.findPreference("panel_color_dark").isVisible());
        assertFalse(fragment.findPreference("panel_color").isVisible());
    }

    @Test
    public void layoutIconShapeListMarksProShapesAndRefusesThem() {
        LayoutActivity activity = open(LayoutActivity.class, 0, null);
        fragment(activity).findPreference("qs_icon_shape").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Xqs_icon_shape");
        assertTrue(dialog instanceof ImageListPreferenceDialogFragment);
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals(34, list.getAdapter().getCount());
        // "diamond" is a premium-only shape: tapping it keeps circle and opens the upgrade.
        int diamond = java.util.Arrays.asList(activity.getResources().getStringArray(R.array.icon_shape_values)).indexOf("diamond");
        assertTrue(((android.widget.TextView) list.getAdapter().getView(diamond, null, list)).getText().toString().endsWith("(Pro)"));
        list.performItemClick(list.getAdapter().getView(diamond, null, list), diamond, diamond);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("circle", prefs.getString("qs_icon_shape", "circle"));
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        int heart = java.util.Arrays.asList(activity.getResources().getStringArray(R.array.icon_shape_values)).indexOf("heart");
        fragment(activity).findPreference("qs_icon_shape").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Xqs_icon_shape");
        list = ((AlertDialog) dialog.getDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(heart, null, list), heart, heart);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("heart", prefs.getString("qs_icon_shape", null));
    }

    @Test
    public void layoutGridDialogStoresColumnsAndRows() {
        LayoutActivity activity = open(LayoutActivity.class, 0, null);
        fragment(activity).findPreference("big_tiles_grid").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Xbig_tiles_grid");
        android.widget.NumberPicker columns = dialog.getDialog().findViewById(R.id.columns);
        columns.setValue(3);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getInt("num_big_columns", 0));
        assertEquals(2, prefs.getInt("num_big_rows", 0));
        prefs.edit().putBoolean("no_top_bar", true).commit();
        assertTrue(activity.preview.isHideTop());
    }

    @Test
    public void cardFiveScrollsToAndHighlightsOverrideStock() {
        SettingsActivity activity = open(SettingsActivity.class, 5, "override_stock");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        MainSettingsFragment fragment = (MainSettingsFragment) fragment(activity);
        HighlightPreferenceGroupAdapter adapter = fragment.highlightedScreen;
        assertTrue(adapter.highlightEnabled);
        assertEquals(adapter.getPreferenceAdapterPosition("override_stock"), adapter.highlightedPosition);
        // No fingerprint hardware here, and the live wallpaper switch is off limits from API 33.
        assertNull(fragment.findPreference("override_fp"));
        assertFalse(fragment.findPreference("override_wallpaper").isEnabled());
    }

    @Test
    public void generalBackupIsNamedSavedAndRestoredFromTheList() {
        SettingsActivity activity = open(SettingsActivity.class, 5, null);
        prefs.edit().putBoolean("use_sections", false).commit();
        fragment(activity).findPreference("backup_restore").performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog nameDialog = latestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit)).setText("mine");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        prefs.edit().putBoolean("use_sections", true).commit();

        fragment(activity).findPreference("backup_restore").performClick();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog list = latestDialog();
        int index = -1;
        for (int i = 0; i < list.getListView().getAdapter().getCount(); i++) {
            if ("mine".equals(list.getListView().getAdapter().getItem(i))) {
                index = i;
            }
        }
        assertTrue(index >= 0);
        shadowOf(list.getListView()).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("use_sections", true));
    }

    @Test
    public void profilePictureIsCroppedSquareOrSetToDefaultOrCleared() throws Exception {
        SettingsActivity activity = open(SettingsActivity.class, 5, null);
        Preference profile = fragment(activity).findPreference("key_profile");
        profile.performClick();
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("default", prefs.getString("profile_pic_url", null));
        profile.performClick();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("", prefs.getString("profile_pic_url", null));

        // The old picture's file stays while the cropper is open and goes once a new one is cropped.
        java.io.File old = oldImageFile("profile_pic_url");
        profile.performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.canhub.cropper.CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(203, crop.requestCode);
        assertTrue(old.exists());
        android.net.Uri out = android.net.Uri.parse("file:///cache/profile1.jpg");
        Intent data = new Intent().putExtra(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_RESULT,
                new com.canhub.cropper.CropImage.ActivityResult(out, out, null, new float[8],
                        new android.graphics.Rect(0, 0, 300, 300), 0, new android.graphics.Rect(0, 0, 600, 600), 1));
        shadowOf(activity).receiveResult(crop.intent, android.app.Activity.RESULT_OK, data);
        assertEquals(out.toString(), prefs.getString("profile_pic_url", null));
        assertFalse(old.exists());
    }

    private java.io.File oldImageFile(String key) throws java.io.IOException {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File old = java.io.File.createTempFile("old", ".jpg");
        prefs.edit().putString(key, android.net.Uri.fromFile(old).toString()).commit();
        return old;
    }

    @Test
    public void headsUpSwitchWithoutSecureSettingsShowsTheAdbDialog() {
        // Robolectric grants what the manifest asks for; take the request out.
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        int i = java.util.Arrays.asList(info.requestedPermissions).indexOf("android.permission.WRITE_SECURE_SETTINGS");
        info.requestedPermissions[i] = "not.granted";
        SettingsActivity activity = open(SettingsActivity.class, 3, null);
        SwitchPreference pref = fragment(activity).findPreference("disable_system_hu");
        pref.performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("ADB Permission Required", title(dialog));
        assertFalse(pref.isChecked());
    }

    @Test
    public void headsUpSwitchWithSecureSettingsTurnsSystemHeadsUpOff() {
        // The manifest asks for WRITE_SECURE_SETTINGS; here it counts as granted (adb grant).
        SettingsActivity activity = open(SettingsActivity.class, 3, null);
        SwitchPreference pref = fragment(activity).findPreference("disable_system_hu");
        pref.performClick();
        assertTrue(pref.isChecked());
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "heads_up_notifications_enabled", 1));
    }

    @Test
    public void dataUsageSwitchAsksForUsageAccess() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        SettingsActivity activity = open(SettingsActivity.class, 2, null);
        SwitchPreference pref = fragment(activity).findPreference("usage_data_show");
        assertFalse(pref.isChecked());
        pref.performClick();
        assertFalse(pref.isChecked());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backgroundTypeDialogStoresTheTypeAndScrim() {
        ColorsActivity activity = open(ColorsActivity.class, 1, null);
        fragment(activity).findPreference("bg_type").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Xbg_type");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        com.google.android.material.slider.Slider scrim = dialog.findViewById(android.R.id.button1);
        scrim.setValue(40);
        shadowOf(dialog.getListView()).performItemClick(2);
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.media_blur_toggle_group).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("image_blur", prefs.getString("bg_type", null));
        assertEquals(0.4f, prefs.getFloat("scrim_alpha", 0), 0.001f);
    }

    // The system picker's side: serves the picked image under a content URI.
    public static class PickedImages extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void imagePickedInTheBackgroundDialogBecomesThePanelsBlur() throws Exception {
        ImageIO.write(new BufferedImage(540, 1200, BufferedImage.TYPE_INT_RGB),
                "png", new File(app.getCacheDir(), "picked.png"));
        Robolectric.setupContentProvider(PickedImages.class, "com.example.picker");
        PanelTestSupport.addHomeLauncher(app);
        ServiceController<MAccessibilityService> service = PanelTestSupport.connectService();
        PanelWindowManager pwm = service.get().panelWindowManager;
        ColorsActivity activity = open(ColorsActivity.class, 1, null);
        fragment(activity).findPreference("bg_type").performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Xbg_type")).getDialog();
        // The dialog asks for screen capture first (API 34+); the user allows it.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowOf(dialog.getListView()).performItemClick(2);
        dialog.findViewById(R.id.media_blur_image).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.picker/picked.png")));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        WallpaperBlur blur = (WallpaperBlur) pwm.blurEffect;
        // Blurred at the panel's sample scale: 320 / 10 rounds up to the 64 px minimum.
        assertEquals(64, blur.blurredBitmap.getWidth());
        assertSame(blur.blurredBitmap, ((ScrimView) pwm.statusBarView.findViewById(R.id.scrim_blur)).blurBitmap);
        service.destroy();
    }

    @Test
    public void upgradeScreenAnswersUnpaid() {
        SettingsActivity settings = open(SettingsActivity.class, 5, null);
        settings.openUpgrade();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        upgrade.findViewById(R.id.pro_get).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("premiumSignature"));
        assertNull(shadowOf(upgrade).getNextStartedActivity());
    }

    @Test
    public void edgeTriggerHandleIsDraggedAndItsPlaceStored() {
        prefs.edit().putBoolean("handle_use", true).putInt("handle_y", 600).commit();
        org.robolectric.android.controller.ActivityController<HandleConfigActivity> controller = Robolectric
                .buildActivity(HandleConfigActivity.class, new Intent().putExtra("cardNumber", 5)).setup().visible();
        HandleConfigActivity activity = controller.get();
        android.view.ViewGroup container = activity.findViewById(R.id.container);
        android.view.View handle = container.getChildAt(container.getChildCount() - 1);
        assertEquals(android.view.View.VISIBLE, handle.getVisibility());
        float startY = handle.getY();
        handle.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 300, 0));
        handle.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 5, 400, 0));
        handle.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 5, 400, 0));
        assertEquals(startY + 100, handle.getY(), 0.5f);
        controller.pause().stop().destroy();
        assertEquals(700, prefs.getInt("handle_y", 0));
        assertTrue(prefs.getBoolean("handle_use", false));
    }

    @Test
    public void shortcutPointsBackAtItself() {
        CreateShortcut activity = Robolectric.buildActivity(CreateShortcut.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        Intent result = shadowOf(activity).getResultIntent();
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(CreateShortcut.class.getName(), shortcut.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The shortcut itself asks the service to toggle the shade; with the service off it says so.
        com.welvelia.shades.MAccessibilityService.connected = false;
        CreateShortcut launched = Robolectric.buildActivity(CreateShortcut.class, shortcut).setup().get();
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().endsWith(" is not running"));
        assertTrue(launched.isFinishing());
        // The toggle waits on channel 1 for the service; take it here.
        java.util.List<com.welvelia.ons.util.events.Event> events = new java.util.ArrayList<>();
        com.welvelia.ons.util.events.EventBus.getInstance().register(1, events::add);
        com.welvelia.ons.util.events.EventBus.getInstance().unregister(1);
        assertEquals(1, events.size());
    }
}
