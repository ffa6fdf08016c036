/*
 * Single-choice list dialog whose rows each show a shape icon chosen from the entry's value and,
 * for some shapes, an appended colored badge text. Entries, values and selection come from the
 * ListPreference on first creation and from the saved bundle afterwards. Tapping a row records the
 * index, counts as a positive click and dismisses, so the dialog has no positive button;
 * onDialogClosed then passes the chosen value through the preference's change listener.
 */
package com.welvelia.shades.widgets.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.lifecycle.CommonUtils;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.welvelia.shades.R;

import androidx.core.content.res.ResourcesCompat;
import android.util.Log;
import common.AlphaInterpolator;

public class ImageListPreferenceDialogFragment extends PreferenceDialogFragmentCompat {
    public CharSequence[] entries;
    public CharSequence[] entryValues;
    /**
     * Negative when the stored value matches no entry; such an index checks no row and is never
     * saved.
     */
    public int selectedIndex;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            ListPreference preference = (ListPreference) getPreference();
            if (preference.getEntries() == null || preference.getEntryValues() == null) {
                throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
            }
            selectedIndex = preference.findIndexOfValue(preference.getValue());
            entries = preference.getEntries();
            entryValues = preference.getEntryValues();
        } else {
            // Falls back to index 0 if the key is missing.
            selectedIndex = bundle.getInt("ImageListPreferenceDialogFragment.index", 0);
            entries = bundle.getCharSequenceArray("ImageListPreferenceDialogFragment.entries");
            entryValues = bundle.getCharSequenceArray("ImageListPreferenceDialogFragment.entryValues");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("ImageListPreferenceDialogFragment.index", selectedIndex);
        bundle.putCharSequenceArray("ImageListPreferenceDialogFragment.entries", entries);
        bundle.putCharSequenceArray("ImageListPreferenceDialogFragment.entryValues", entryValues);
    }

    @Override
    public void onPrepareDialogBuilder(androidx.appcompat.app.AlertDialog.Builder builder) {
        final ImageListAdapter adapter = new ImageListAdapter(builder.getContext(), entries);
        builder.setSingleChoiceItems(adapter, selectedIndex,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ImageListPreferenceDialogFragment.this.selectedIndex = which;
                        // Recording the positive button makes the dismissal below reach
                        // onDialogClosed with positiveResult true.
                        ImageListPreferenceDialogFragment.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
        // A null label removes the positive button, since a tap already commits the choice.
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult && selectedIndex >= 0) {
            String value = entryValues[selectedIndex].toString();
            ListPreference preference = (ListPreference) getPreference();
            if (preference.callChangeListener(value)) {
                preference.setValue(value);
            }
        }
    }

    /**
     * Inner class so each row can read the fragment's entryValues and strings by position.
     */
    public final class ImageListAdapter extends ArrayAdapter<CharSequence> {
        public final int thumbnailSize;
        public final int highlightColor;

        public ImageListAdapter(Context context, CharSequence[] entries) {
            super(context, R.layout.dropdown_item, entries);
            Resources res = context.getResources();
            // Icons are drawn square at the shortcut size and tinted with the accent, which also
            // colors the badge.
            this.thumbnailSize = res.getDimensionPixelSize(R.dimen.qs_shortcut_size);
            this.highlightColor = res.getColor(R.color.accent_device_default_light);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter sets the row text from entries on every call, so the badge appended
            // below never piles up on recycled rows.
            TextView textView = (TextView) super.getView(position, convertView, parent);
            String value = entryValues[position].toString();

            // A resource id of 0 means no icon; a null icon then clears the end drawable.
            int iconRes =
                    CommonUtils.getShapeResId(value);
            boolean hasBadge =
                    CommonUtils.isSpecialShape(value);

            Drawable icon = null;
            if (iconRes != 0) {
                try {
                    icon = ResourcesCompat.getDrawable(getResources(), iconRes, null);
                    if (icon != null) {
                        icon.setBounds(0, 0, thumbnailSize, thumbnailSize);
                        icon.setTint(highlightColor);
                    }
                } catch (Exception e) {
                    Log.e("ImageListPreference", "icon", e);
                }
            }

            // Keeps the existing start drawable, puts the icon at the end and clears top and
            // bottom.
            Drawable[] drawables = textView.getCompoundDrawablesRelative();
            textView.setCompoundDrawablesRelative(drawables[0], null, icon, null);

            // The badge is added only for special shapes and only when isPremium is false.
            if (hasBadge && !AlphaInterpolator.isPremium()) {
                SpannableString badgeText =
                        new SpannableString(textView.getText() + getString(R.string.badged_for_work));
                // The colored span starts one character past the entry text, e.g. an 8-character
                // entry with a 6-character badge colors characters 9 to 14.
                int start = textView.getText().length() + 1;
                int end = badgeText.length();
                // If start passes end the span is skipped and the badge text is shown uncolored,
                // avoiding an exception from setSpan.
                if (end >= start
                        && start <= badgeText.length()
                        && end <= badgeText.length()
                        && start >= 0
                        && end >= 0) {
                    badgeText.setSpan(
                            new ForegroundColorSpan(highlightColor),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(badgeText);
            }

            return textView;
        }
    }
}
