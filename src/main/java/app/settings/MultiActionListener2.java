package app.settings;

import android.content.Intent;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.applovin.exoplayer2.an;
import com.welvelia.shades.activities.PermissionsActivity;
import com.welvelia.shades.panel.StatusBarWindowView;
import com.welvelia.shades.stack.ExpandableNotificationRow;
import com.welvelia.shades.stack.NotificationGuts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

import events.Event;
import events.EventLimits;
import events.EventStore;
import events.RawEvent;
import graphics.ColorInterpolator;
import helpers.PermissionRequester;
import model.EventData;
import model.EventKey;
import permissions.Permissions;
import toast.ToastFactory;
import types.EventType;
import app.settings.backup.AppUtils;

/**
 * One class serves several callback interfaces; each method casts owner and arg to the types its
 * caller passed, so pairing the wrong objects fails at cast time.
 */
public final class MultiActionListener2 implements Preference.d_2, NotificationGuts.Listener, com.applovin.exoplayer2.l.p_2.a_2,
        EventStore.Transaction, com.applovin.exoplayer2.l.p_2.b_2, Preference.c_2 {
    public final Object owner;
    public final Object arg;

    public MultiActionListener2(Object owner, Object arg) {
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public void onGutsClosed(NotificationGuts guts) {
        StatusBarWindowView statusBarWindowView = (StatusBarWindowView) this.owner;
        ExpandableNotificationRow row = (ExpandableNotificationRow) this.arg;
        boolean debug = StatusBarWindowView.DEBUG;
        statusBarWindowView.getClass();
        NotificationGuts.GutsControls gutsControls = guts.controls;
        // Height is recomputed only when the row stays: guts marked for removal or a removed row
        // skip the relayout.
        if ((gutsControls == null || !gutsControls.willBeRemoved()) && !row.removed) {
            statusBarWindowView.stackScroller.onHeightChanged(row, !statusBarWindowView.panel.isFullyCollapsed());
        }
        // Clears the exposed reference only if it still points at these guts, so a newer exposed
        // guts is not dropped.
        if (statusBarWindowView.exposedGuts == guts) {
            statusBarWindowView.exposedGuts = null;
        }
    }

    @Override
    public Object apply(Object context) {
        EventStore store = (EventStore) this.owner;
        EventKey key = (EventKey) this.arg;
        SQLiteDatabase database = (SQLiteDatabase) context;
        EventLimits eventLimits = store.limits;
        // The requested type loads first and gets priority in the batch.
        ArrayList loaded = store.loadEvents(database, key, eventLimits.getLoadBatchSize());
        // Fill the remaining batch with events of the other types
        for (EventType type : EventType.values()) {
            if (type != key.getType()) {
                // Other types only fill what is left; for example, a batch size of 100 with 70
                // already loaded leaves 30 for the next type.
                int remaining = eventLimits.getLoadBatchSize() - loaded.size();
                // Stop as soon as the batch is full instead of querying the remaining types.
                if (remaining <= 0) {
                    break;
                }
                loaded.addAll(store.loadEvents(database, key.withType(type), remaining));
            }
        }
        HashMap hashMap = new HashMap();
        StringBuilder query = new StringBuilder("event_id IN (");
        // Builds a comma separated id list; for ids 4, 9 and 12 it reads event_id IN (4,9,12).
        // With nothing loaded it becomes event_id IN (), which SQLite accepts and matches no rows.
        for (int i = 0; i < loaded.size(); i++) {
            query.append(((RawEvent) loaded.get(i)).getId());
            if (i < loaded.size() - 1) {
                query.append(',');
            }
        }
        query.append(')');
        EventStore.readCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"}, query.toString(), null, null, null, null), new com.applovin.exoplayer2.e.b.c_2(hashMap));
        ListIterator listIterator = loaded.listIterator();
        while (listIterator.hasNext()) {
            RawEvent event = (RawEvent) listIterator.next();
            if (hashMap.containsKey(event.getId())) {
                EventData.Builder builder = event.getData().toBuilder();
                Iterator it = ((Set) hashMap.get(event.getId())).iterator();
                while (it.hasNext()) {
                    EventStore.Metadata metadata = (EventStore.Metadata) it.next();
                    builder.addMetadata(metadata.key, metadata.value);
                }
                // Replaced through the iterator so list order is kept and only events that have
                // metadata are rebuilt.
                listIterator.set(new Event(event.getId(), event.getKey(), builder.build()));
            }
        }
        return loaded;
    }

    @Override
    public boolean b(Serializable serializable) {
        Fragment fragment = (HeadsUpSettingsFragment) this.owner;
        SwitchPreference switchPreference = (SwitchPreference) this.arg;
        int index = HeadsUpSettingsFragment.DEFAULT_INDEX;
        // A result of 0 is PERMISSION_GRANTED; only then can the global setting be written
        // directly.
        if (fragment.l().getPackageManager().checkPermission("android.permission.WRITE_SECURE_SETTINGS", fragment.l().getPackageName()) == 0) {
            // The switch state is written as the enabled flag as it stands.
            int enabled = switchPreference.P ? 1 : 0;
            Settings.Global.putInt(fragment.l().getContentResolver(), "heads_up_notifications_enabled", enabled);
            return true;
        }
        // Falls back to a gray color when the theme does not define the attribute.
        TypedArray obtainStyledAttributes = fragment.l().obtainStyledAttributes(2132017195, new int[]{16842806});
        int color = obtainStyledAttributes.getColor(0, -7829368);
        // TypedArray must be recycled once its values are read.
        obtainStyledAttributes.recycle();
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(ColorInterpolator.withAlpha(color, 30));
        SpannableString spannableString = new SpannableString("adb shell pm grant com.example.ons android.permission.WRITE_SECURE_SETTINGS");
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, covering the whole command text.
        spannableString.setSpan(backgroundColorSpan, 0, spannableString.length(), 33);
        int dimensionPixelOffset = fragment.o().getDimensionPixelOffset(2131166232);
        TextView textView = new TextView(fragment.l());
        int halfOffset = dimensionPixelOffset / 2;
        textView.setPadding(dimensionPixelOffset, halfOffset, dimensionPixelOffset, halfOffset);
        textView.setText(spannableString);
        textView.setTextColor(color);
        // Single line with horizontal scrolling keeps the long command readable and selectable.
        textView.setSingleLine();
        textView.setHorizontalScrollBarEnabled(true);
        textView.setScrollBarDefaultDelayBeforeFade(2000);
        textView.setMovementMethod(new ScrollingMovementMethod());
        androidx.appcompat.app.f_2.a_2 builder = new androidx.appcompat.app.f_2.a_2(fragment.l());
        AlertController.b_2 params = builder.a;
        params.d = "ADB Permission Required";
        params.f = params.a.getText(2131951842);
        params.s = textView;
        TutorialClickListener tutorialListener = new TutorialClickListener(fragment, 0);
        params.k = "Show ADB tutorial";
        params.l = tutorialListener;
        builder.d("I have root", new DialogDismissListener(0));
        builder.h();
        // Returning false rejects the new switch value until the permission is granted.
        return false;
    }

    @Override
    public boolean d(Preference context) {
        MainSettingsFragment mainSettingsFragment = (MainSettingsFragment) this.owner;
        SwitchPreference switchPreference = (SwitchPreference) this.arg;
        // Without storage access the switch is reset and access is requested with request code 69,
        // which the result handler has to match.
        if (!Permissions.hasPermission(mainSettingsFragment.activity, "android.permission.READ_EXTERNAL_STORAGE")) {
            switchPreference.K(false);
            ToastFactory.makeText(mainSettingsFragment.activity, "Permission needed to set wallpaper", 0).show();
            PermissionRequester.request(mainSettingsFragment.activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 69);
        } else if (!switchPreference.P) {
            // Any launch failure is ignored; the toast is still shown.
            try {
                PermissionsActivity.launch(mainSettingsFragment.l(), new Intent("android.intent.action.SET_WALLPAPER"));
            } catch (Exception unused) {
            }
            ToastFactory.makeText(mainSettingsFragment.activity, "Choose another wallpaper to disable this feature", 0).show();
        } else {
            AppUtils.openLiveWallpaperPicker(mainSettingsFragment.activity);
        }
        return true;
    }

    @Override
    public void invoke(Object o) {
        com.applovin.exoplayer2.a.a_2.G((com.applovin.exoplayer2.a.b_2.a_2) this.owner, (com.applovin.exoplayer2.c.e_2) this.arg,
                (com.applovin.exoplayer2.a.b_2) o);
    }

    @Override
    public void invoke(Object o, com.applovin.exoplayer2.l.m_2 flags) {
        com.applovin.exoplayer2.a.a_2.q((com.applovin.exoplayer2.a.a_2) this.owner, (an) this.arg, (com.applovin.exoplayer2.a.b_2) o, flags);
    }
}
