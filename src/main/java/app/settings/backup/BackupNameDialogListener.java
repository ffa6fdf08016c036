package app.settings.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.welvelia.shades.activities.SettingsActivity;

import permissions.PermissionChecker;
import com.welvelia.shades.R;

public final class BackupNameDialogListener implements DialogInterface.OnClickListener {
   public final Activity activity;

   public BackupNameDialogListener(SettingsActivity activity) {
      this.activity = (Activity)activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      int sdkInt = Build.VERSION.SDK_INT;
      Activity activity = this.activity;
      // Up to API 29 writing to the public Documents folder needs the write permission; without it
      // only the request is made.
      if (sdkInt <= 29 && !PermissionChecker.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
         ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 69);
      } else {
         InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService("input_method");
         View view = LayoutInflater.from(activity).inflate(2131558655, null, false);
         TextInputLayout layout = (TextInputLayout)view.findViewById(R.id.content);
         layout.setHint(activity.getString(2131951788));
         view.findViewById(R.id.edit).requestFocus();
         String label = activity.getResources().getString(2131952369);
         // The dialog title is the label's first word; with no space, or one at index 0, the first
         // two characters are used, which throws if the label is shorter than two.
         int spaceIndex = label.indexOf(" ");
         String title;
         if (spaceIndex <= 0) {
            title = label.substring(0, 2);
         } else {
            title = label.substring(0, spaceIndex);
         }

         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setTitle(title);
         builder.setView(view);
         builder.setPositiveButton(2131952215, new BackupSaveListener(layout, activity));
         // Hiding the keyboard on dismiss balances the toggle that shows it below.
         builder.setOnDismissListener(new KeyboardDismissListener(inputMethodManager));
         builder.show();
         // Posted so the keyboard is shown after the dialog view is attached.
         view.post(new KeyboardShowRunnable(inputMethodManager));
      }

   }
}
