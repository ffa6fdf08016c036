/*
 * Positive button of the profile-picture dialog. It starts the cropper activity with a fixed 1:1
 * oval crop and writes the result to a new temporary "profile" .jpg file in the image directory
 * from BackupStorage.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.welvelia.shades.activities.SettingsActivity;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

import java.io.File;

import app.settings.backup.BackupStorage;

public final class ProfilePicCropListener implements DialogInterface.OnClickListener {
    public final MainSettingsFragment fragment;

    public ProfilePicCropListener(MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainSettingsFragment fragment = this.fragment;
        CropImageOptions cropImageOptions = new CropImageOptions();
        cropImageOptions.guidelines = CropImageView.Guidelines.ON;
        cropImageOptions.cropShape = CropImageView.CropShape.OVAL;
        cropImageOptions.aspectRatioX = 1;
        cropImageOptions.aspectRatioY = 1;
        cropImageOptions.fixAspectRatio = true;
        SettingsActivity settingsActivity = fragment.activity;
        // Stays null if the temp file cannot be created, in which case no custom output URI is
        // passed.
        Uri uri = null;
        try {
            uri = Uri.fromFile(File.createTempFile("profile", ".jpg", BackupStorage.getImageDir(settingsActivity)));
        } catch (Exception unused) {
        }
        cropImageOptions.customOutputUri = uri;
        ComponentActivity activity = fragment.activity;
        Intent intent = new Intent();
        intent.setClass(activity, CropImageActivity.class);
        Bundle bundle = new Bundle();
        // Only the options carry data; the source entry is explicitly null.
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", null);
        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropImageOptions);
        intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
        // Started from the activity rather than the fragment, so the result is delivered to the
        // host SettingsActivity's onActivityResult with request code 203.
        activity.startActivityForResult(intent, 203);
    }
}
