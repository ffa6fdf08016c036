/*
 * Configures a fixed-ratio crop with guidelines and sends the output to a new "wall…jpg" temp file
 * in BackupStorage's image directory. It then starts CropImageActivity for a result on the
 * fragment's activity, so the cropped image comes back to that activity's onActivityResult under
 * request code 203.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

import java.io.File;

import app.settings.backup.BackupStorage;

/**
 * Starts cropping a new wallpaper into a temporary file; the current one goes once it is cropped.
 */
public final class WallpaperPickListener implements DialogInterface.OnClickListener {
  public final ColorsFragment host;

  public WallpaperPickListener(ColorsFragment host) {
    this.host = host;
  }

  @Override
  public final void onClick(DialogInterface di, int which) {
    CropImageOptions cropImageOptions = new CropImageOptions();
    cropImageOptions.guidelines = CropImageView.Guidelines.ON;
    // With fixAspectRatio set, 1 by 2 locks the crop box to width:height 1:2, for example 540 wide
    // by 1080 high.
    cropImageOptions.aspectRatioX = 1;
    cropImageOptions.aspectRatioY = 2;
    cropImageOptions.fixAspectRatio = true;
    Uri fromFile = null;
    try {
      // If the temp file cannot be created, the exception is swallowed and the output URI stays
      // null.
      fromFile = Uri.fromFile(File.createTempFile("wall", ".jpg", BackupStorage.getImageDir(host.activity)));
    } catch (Exception unused) {
    }
    cropImageOptions.customOutputUri = fromFile;
    Intent intent = new Intent();
    intent.setClass(host.activity, CropImageActivity.class);
    Bundle bundle = new Bundle();
    bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", null);
    bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropImageOptions);
    intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
    // The fragment's activity field must be set, so this runs only while the fragment is attached.
    host.activity.startActivityForResult(intent, 203);
  }
}
