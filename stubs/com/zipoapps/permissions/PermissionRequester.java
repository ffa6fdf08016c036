// Stand-in for the premium helper library's (com.zipoapps) single-permission requester; asks through ActivityCompat.
package com.zipoapps.permissions;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class PermissionRequester extends BasePermissionRequester {
    public static final int REQUEST_CODE = 4101;
    // The permission asked for.
    public final String e;

    public PermissionRequester(AppCompatActivity activity, String permission) {
        super(activity);
        this.e = permission;
    }

    @Override
    public void h() {
        ActivityCompat.requestPermissions(c, new String[]{e}, REQUEST_CODE);
    }
}
