package app.settings.backup;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

public final class WriteSettingsHelper {
   /**
    * Returns true immediately when the permission is held; otherwise it shows an overlay prompt
    * and returns false without waiting.
    */
   public static boolean checkWriteSettings(Context context) {
      if (Settings.System.canWrite(context)) {
         return true;
      } else {
         AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, 0x7f14002b));
         String message = context.getResources().getString(0x7f130067) + " " + context.getString(0x7f13035f);
         alertDialog.setMessage(message);
         alertDialog.setPositiveButton(0x7f130061, new ManageWriteSettingsListener(context));
         Dialog dialog = alertDialog.create();
         dialog.getWindow().setType(2032);

         try {
            // Show failures, for example from a context that cannot host an overlay, are
            // swallowed.
            dialog.show();
         } catch (Throwable ex) {
         }

         return false;
      }
   }
}
