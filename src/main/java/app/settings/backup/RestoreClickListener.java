package app.settings.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.welvelia.shades.activities.SettingsActivity;

import java.io.File;
import java.util.ArrayList;

import androidx.core.app.ActivityCompat;

import permissions.PermissionChecker;

public final class RestoreClickListener implements DialogInterface.OnClickListener {
   public final Activity activity;

   public RestoreClickListener(SettingsActivity list) {
      this.activity = (Activity)list;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      int sdkInt = Build.VERSION.SDK_INT;
      Activity activity = this.activity;
      // Below API 33 reading the backups folder needs the storage permission; without it the
      // request is made and no dialog is shown this time.
      if (sdkInt < 33 && !PermissionChecker.hasPermission(activity, "android.permission.READ_EXTERNAL_STORAGE")) {
         ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 69);
      } else {
         StringBuilder path = new StringBuilder();
         path.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
         path.append("/OneShade Backups/");
         // listFiles returns null when the folder is missing or unreadable, so null is counted as
         // zero files and an empty list is shown.
         File[] files = (new File(path.toString())).listFiles();
         int count;
         if (files == null) {
            count = 0;
         } else {
            count = files.length;
         }

         ArrayList names = new ArrayList(count);
         ArrayList backups = new ArrayList(count);
         if (count > 0) {
            int length = files.length;

            for(int index = 0; index < length; ++index) {
               File file = files[index];
               // Only files ending in ".xml" are offered, and names and backups are filled in step
               // so a list position maps to the same file in both.
               if (file.getName().endsWith(".xml")) {
                  // The display name drops ".xml", e.g. "night.xml" becomes "night".
                  names.add(file.getName().replace(".xml", ""));
                  backups.add(file);
               }
            }
         }

         ArrayAdapter adapter = new ArrayAdapter(activity, 2131558696, names);
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setTitle(2131952203);
         builder.setAdapter(adapter, new BackupRestoreListener(backups, activity));
         AlertDialog alertDialog = builder.show();
         // A long press on an entry hands both lists to the delete listener so they can be kept
         // aligned.
         alertDialog.getListView().setOnItemLongClickListener(new FileDeleteListener(backups, names, alertDialog));
      }

   }
}
