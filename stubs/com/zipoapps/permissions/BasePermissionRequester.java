// Stand-in for the premium helper library's (com.zipoapps) permission requester base class.
package com.zipoapps.permissions;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BasePermissionRequester {
    // The activity that asks.
    public final AppCompatActivity c;

    public BasePermissionRequester(AppCompatActivity activity) {
        this.c = activity;
    }

    // Asks the system for the permissions.
    public abstract void h();
}
