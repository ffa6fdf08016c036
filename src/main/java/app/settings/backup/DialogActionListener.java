package app.settings.backup;

import android.content.DialogInterface;

import com.zipoapps.permissions.BasePermissionRequester;

public final class DialogActionListener implements DialogInterface.OnClickListener {

   public final int kind;
   public final Object target;

   public DialogActionListener(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Kind 0 cancels the target DialogInterface; any other kind treats the target as a
    * BasePermissionRequester and dismisses the clicked dialog.
    */
   public final void onClick(DialogInterface dialog, int which) {
      int kind = this.kind;
      Object target = this.target;
      switch (kind) {
         case 0:
            ((DialogInterface)target).cancel();
            break;
         default:
            BasePermissionRequester requester = (BasePermissionRequester)target;
            requester.h();
            dialog.dismiss();
      }
   }

}
