package app.settings.backup;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;

import com.welvelia.shades.MAccessibilityService;

import androidx.appcompat.app.AlertDialog;

public final class ManageWriteSettingsListener implements DialogInterface.OnClickListener {

   public final Context context;

   public ManageWriteSettingsListener(Context context) {
      this.context = context;
   }

   /**
    * The context must be an MAccessibilityService, because the cast after the try runs whether or
    * not the launch succeeded.
    */
   public final void onClick(DialogInterface dialog, int which) {
      Context context = this.context;
      try {
         Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + context.getPackageName()));
         // A new task is needed when starting from a non-activity context.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
         AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, 0x7f14002b));
         alertDialog.setTitle(0x7f1301d8);
         alertDialog.setMessage(0x7f1301d7);
         alertDialog.setPositiveButton(0x7f1301c3, new DialogActionListener(dialog, 0));
         Dialog dialog2 = alertDialog.create();
         Window window = dialog2.getWindow();
         // An accessibility overlay lets the service show the dialog without an activity.
         window.setType(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY);
         dialog2.show();
      }
      ((MAccessibilityService)context).onActivityLaunched();
   }

}
