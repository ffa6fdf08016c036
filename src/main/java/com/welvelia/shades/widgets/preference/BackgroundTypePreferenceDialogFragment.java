/*
 * Shows a single-choice list of background types and, below it, a panel for scrim alpha, scrim
 * color, blur amount and blur source. onCreate takes entries, values and the selected index from
 * the preference or the saved bundle, and onPrepareDialogBuilder builds the list from them.
 * onStart, once the dialog exists, rebuilds its content panel around the list and loads the panel
 * values from default shared preferences. onDialogClosed stores the chosen type through the
 * preference and writes the panel values back only when one of them differs.
 * updateCustomViewVisibility keeps the panel in step with the list, and onActivityResult handles
 * screen-capture consent and the picked blur image.
 */
package com.welvelia.shades.widgets.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.welvelia.shades.R;

import toast.ToastFactory;

public class BackgroundTypePreferenceDialogFragment extends PreferenceDialogFragmentCompat {

    /**
     * Passed with the screen-capture intent and matched in onActivityResult to tell that result
     * apart from the image pick.
     */
    private static final int REQUEST_CODE_MEDIA_PROJECTION = 111;

    /**
     * Index into entries and entryValues, negative when the stored value matches no entry;
     * onDialogClosed and updateCustomViewVisibility both check for that first.
     */
    public int selectedIndex;
    public CharSequence[] entries;
    public CharSequence[] entryValues;
    /**
     * Null until onStart builds the panel; onStart uses it as its guard so the content is rebuilt
     * only once per fragment instance.
     */
    public View customView;
    public Slider scrimAlphaSlider;
    public ColorPanelView colorPanel;
    /**
     * Snapshots of the values shown when the panel was built, compared in onDialogClosed to tell
     * whether anything changed; alpha and blur are on the slider's 0..100 scale.
     */
    public float scrimAlpha;
    public int scrimColor;
    public int selectedBlurButtonId;
    public float blurAmount;
    public Slider blurAmountSlider;
    public MaterialButtonToggleGroup blurToggleGroup;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A null bundle means first creation, so values come from the preference; otherwise they
        // are restored from onSaveInstanceState.
        if (bundle == null) {
            BackgroundTypePreference preference = (BackgroundTypePreference) getPreference();
            if (preference.getEntries() == null || preference.getEntryValues() == null) {
                throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
            }
            selectedIndex = preference.findIndexOfValue(preference.getValue());
            entries = preference.getEntries();
            entryValues = preference.getEntryValues();
        } else {
            // Falls back to index 0 if the key is missing from the bundle.
            selectedIndex = bundle.getInt("BackgroundTypePreferenceDialogFragment.index", 0);
            entries = bundle.getCharSequenceArray("BackgroundTypePreferenceDialogFragment.entries");
            entryValues = bundle.getCharSequenceArray("BackgroundTypePreferenceDialogFragment.entryValues");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("BackgroundTypePreferenceDialogFragment.index", selectedIndex);
        bundle.putCharSequenceArray("BackgroundTypePreferenceDialogFragment.entries", entries);
        bundle.putCharSequenceArray("BackgroundTypePreferenceDialogFragment.entryValues", entryValues);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // onStart runs on every restart of the fragment, so without this check the list would be
        // moved again and a second panel inflated.
        if (dialog == null || customView != null) return;
        // Moves the dialog's list into a scroll view together with the extra options layout
        ViewGroup listView = dialog.findViewById(R.id.contentPanel);
        LinearLayout mainLayout = new LinearLayout(requireContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(requireContext());
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Only AdapterView children, the dialog's item list, are carried into the new layout; all
        // other children are dropped by removeAllViews below.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child instanceof AdapterView) {
                AdapterView<?> listView1 = (AdapterView<?>) child;
                Adapter adapter = listView1.getAdapter();
                if (adapter != null) {
                    // Sums each item's unconstrained height (measure(0, 0) is an UNSPECIFIED spec)
                    // so the list gets a fixed height and sits inside the ScrollView instead of
                    // scrolling by itself.
                    int totalHeight = 0;
                    for (int j = 0; j < adapter.getCount(); j++) {
                        View listItem = adapter.getView(j, null, listView1);
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                    ViewGroup.LayoutParams params = listView1.getLayoutParams();
                    // With 3 items of 48 px each and a current list height h, this sets 144 + 2h.
                    params.height = totalHeight
                            + (listView1.getMeasuredHeight() * (adapter.getCount() - 1));
                    listView1.setLayoutParams(params);
                    listView1.requestLayout();
                }
                // A view can have only one parent, so it must leave the content panel before being
                // added to the new layout, or addView throws.
                listView.removeView(listView1);
                layout.addView(listView1);
            }
        }
        // Inflated with attachToRoot false so it gets its layout params from the vertical layout,
        // then added after the list so the options appear below it.
        customView = LayoutInflater.from(layout.getContext())
                .inflate(R.layout.dialog_background_options, layout, false);
        layout.addView(customView);

        scrollView.addView(layout);
        mainLayout.addView(scrollView);

        listView.removeAllViews();
        listView.addView(mainLayout);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Stored alpha and blur are fractions scaled by 100 for the sliders; missing keys give 0
        // alpha and 100 blur.
        scrimAlpha = prefs.getFloat("scrim_alpha", 0) * 100f;
        // Forcing the top byte makes the color opaque, e.g. 0x00336699 becomes 0xFF336699, so an
        // unset key shows opaque black.
        scrimColor = prefs.getInt("scrim_color", 0) | 0xFF000000; // Ensure alpha is 0xFF
        blurAmount = prefs.getFloat("blur_amount", 1) * 100f;
        // The blur source toggle starts on the image button only when an image URI has already
        // been stored.
        String imageBlurUri = prefs.getString("image_blur_uri", null);
        if (imageBlurUri == null) {
            selectedBlurButtonId = R.id.media_blur_default;
        } else {
            selectedBlurButtonId = R.id.media_blur_image;
        }

        scrimAlphaSlider = customView.findViewById(android.R.id.button1);
        scrimAlphaSlider.setValue(scrimAlpha);
        colorPanel = customView.findViewById(R.id.media_blur_color);
        colorPanel.setColor(scrimColor);
        boolean isSecondary = ((BackgroundTypePreference) getPreference()).secondary;
        // For a non-secondary preference the changer icon is shown after the color label, sized to
        // the color panel's height; compound drawables need bounds set before they are attached.
        if (!isSecondary) {
            Drawable drawable = requireContext().getDrawable(R.drawable.ic_changer);
            int height = colorPanel.getLayoutParams().height;
            drawable.setBounds(0, 0, height, height);
            TextView colorText = customView.findViewById(android.R.id.text1);
            colorText.setCompoundDrawablesRelative(null, null, drawable, null);
        }
        // The listener gets this fragment and the secondary flag so it can act on the panel's
        // color state.
        customView.findViewById(R.id.color_container)
                .setOnClickListener(new ColorOptionClickListener(this, isSecondary));
        blurAmountSlider = customView.findViewById(android.R.id.button2);
        blurAmountSlider.setValue(blurAmount);

        blurToggleGroup = customView.findViewById(R.id.media_blur_toggle_group);
        // This checked id is compared with the group's checked id on close to detect a source
        // change.
        blurToggleGroup.check(selectedBlurButtonId);
        if (!isSecondary) {
            MaterialButton button = blurToggleGroup.findViewById(R.id.media_blur_image);
            button.setIcon(requireContext().getDrawable(R.drawable.ic_changer));
        }
        View blurImageButton = blurToggleGroup.findViewById(R.id.media_blur_image);
        blurImageButton.setOnClickListener(
                new ImageBlurClickListener(BackgroundTypePreferenceDialogFragment.this, isSecondary));

        // Applies the panel layout for the selection the dialog opened with.
        updateCustomViewVisibility();
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Cancelling, or having no selection, discards every edit, panel values included.
        if (!positiveResult || selectedIndex < 0) {
            return;
        }
        String value = entryValues[selectedIndex].toString();
        BackgroundTypePreference preference = (BackgroundTypePreference) getPreference();
        // The change listener can reject the value; the panel values below are still saved either
        // way.
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }

        boolean hasChanged = false;
        // Exact float comparisons: any slider move away from the loaded value counts as a change.
        hasChanged = scrimAlpha != scrimAlphaSlider.getValue() || hasChanged;
        hasChanged = scrimColor != colorPanel.getColor() || hasChanged;
        hasChanged = blurAmount != blurAmountSlider.getValue() || hasChanged;

        // Nothing is written when all three values and the blur source match what onStart loaded.
        if (!(selectedBlurButtonId != blurToggleGroup.getCheckedButtonId() || hasChanged)) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Slider values go back to fractions, e.g. a slider at 40 is stored as 0.4.
        editor.putFloat("scrim_alpha", scrimAlphaSlider.getValue() / 100f)
                .putInt("scrim_color", colorPanel.getColor())
                .putFloat("blur_amount", blurAmountSlider.getValue() / 100f);
        // Picking the default source deletes the image URI; the image source keeps whatever URI
        // onActivityResult stored, so if none was picked the next onStart shows the default again.
        if (blurToggleGroup.getCheckedButtonId() == R.id.media_blur_default) {
            editor.remove("image_blur_uri");
        }
        editor.apply();
    }

    @Override
    public void onPrepareDialogBuilder(androidx.appcompat.app.AlertDialog.Builder builder) {
        // On API 34+ a screen capture permission is requested whenever the dialog is prepared
        if (Build.VERSION.SDK_INT >= 34) {
            try {
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)
                        requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // The consent result arrives in onActivityResult; if no app can handle the intent
                // a toast is shown and the dialog is still built.
                startActivityForResult(
                        mediaProjectionManager.createScreenCaptureIntent(),
                        REQUEST_CODE_MEDIA_PROJECTION,
                        null);
            } catch (ActivityNotFoundException ignored) {
                ToastFactory.make(requireContext(), R.string.toast_no_app, Toast.LENGTH_LONG).show();
            }
        }
        // A tap updates the index and panel right away; the value is committed only when the
        // dialog closes positively.
        builder.setSingleChoiceItems(
                entries,
                selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                        updateCustomViewVisibility();
                    }
                });
    }

    /**
     * Relies on customView from onStart; shows color options for color, blur options for
     * live_blur, and blur options plus the source toggle for image_blur, leaving visibility
     * unchanged for any other value.
     */
    public final void updateCustomViewVisibility() {
        if (selectedIndex < 0) return;
        String selectedValue = entryValues[selectedIndex].toString();
        switch (selectedValue) {
            case "color":
                customView.findViewById(R.id.color_container).setVisibility(View.VISIBLE);
                customView
                        .findViewById(R.id.media_blur_container)
                        .setVisibility(View.GONE);
                customView
                        .findViewById(R.id.media_blur_toggle_group)
                        .setVisibility(View.GONE);
                break;
            case "live_blur":
                customView.findViewById(R.id.color_container).setVisibility(View.GONE);
                customView
                        .findViewById(R.id.media_blur_container)
                        .setVisibility(View.VISIBLE);
                customView
                        .findViewById(R.id.media_blur_toggle_group)
                        .setVisibility(View.GONE);
                break;
            case "image_blur":
                customView.findViewById(R.id.color_container).setVisibility(View.GONE);
                customView
                        .findViewById(R.id.media_blur_container)
                        .setVisibility(View.VISIBLE);
                customView
                        .findViewById(R.id.media_blur_toggle_group)
                        .setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refusing screen-capture consent closes the whole dialog and explains why with a toast.
        if (requestCode == REQUEST_CODE_MEDIA_PROJECTION) {
            if (resultCode != Activity.RESULT_OK) {
                dismiss();
                ToastFactory.makeText(requireContext(), getString(R.string.toast_user_denied_msg), Toast.LENGTH_LONG)
                        .show();
            }
        } else if (requestCode == ImageBlurClickListener.REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            try {
                // A persistable grant keeps the image readable after restarts; providers that
                // refuse throw SecurityException, and the URI is stored anyway.
                requireContext().getContentResolver().takePersistableUriPermission(data.getData(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException ignored) {
            }
            // The URI is saved at once, not on dialog close, so it persists even if the dialog is
            // then cancelled.
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                    .putString("image_blur_uri", data.getDataString()).apply();
        }
    }
}
