// Stand-in for the premium helper library's (com.zipoapps) multiple-permissions requester; asks through ActivityCompat.
package com.zipoapps.permissions;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class MultiplePermissionsRequester extends BasePermissionRequester {
    public static final int REQUEST_CODE = 4102;
    // The permissions asked for.
    public final String[] e;

    public MultiplePermissionsRequester(AppCompatActivity activity, String[] permissions) {
        super(activity);
        this.e = permissions;
    }

    @Override
    public void h() {
        ActivityCompat.requestPermissions(c, e, REQUEST_CODE);
    }
}
