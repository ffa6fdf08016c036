package com.welvelia.shades.widgets.preference;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.welvelia.shades.R;

import toast.ToastFactory;

/**
 * Image button of the background dialog: picks the image to blur; the dialog stores its uri as
 * image_blur_uri. A secondary preference only selects the option.
 */
public final class ImageBlurClickListener implements View.OnClickListener {
    public static final int REQUEST_CODE_PICK_IMAGE = 112;
    public final BackgroundTypePreferenceDialogFragment fragment;
    public final boolean secondary;

    public ImageBlurClickListener(BackgroundTypePreferenceDialogFragment fragment, boolean secondary) {
        this.fragment = fragment;
        this.secondary = secondary;
    }

    @Override
    public void onClick(View v) {
        fragment.blurToggleGroup.check(R.id.media_blur_image);
        if (secondary) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            ToastFactory.make(fragment.requireContext(), R.string.toast_no_app, Toast.LENGTH_LONG).show();
        }
    }
}
