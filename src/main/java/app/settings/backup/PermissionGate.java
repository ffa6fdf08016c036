package app.settings.backup;

import com.zipoapps.permissions.MultiplePermissionsRequester;

import permissions.PermissionChecker;

public final class PermissionGate {
   public MultiplePermissionsRequester requester;

   /**
    * Returns true only when every permission in the requester's list is held; stops at the first
    * missing one, and an empty list yields true.
    */
   public final boolean allGranted() {
      MultiplePermissionsRequester requester = this.requester;
      String[] permissions = requester.e;
      boolean granted = true;

      for (String permission : permissions) {
         if (!PermissionChecker.hasPermission(requester.c, permission)) {
            granted = false;
            break;
         }
      }

      return granted;
   }

   public final void requestAll() {
      this.requester.h();
   }

   public interface ResultListener {
   }

   public static enum Status {
      GRANTED,
      DENIED
   }
}
