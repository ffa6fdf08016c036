/*
 * Mutable row model for PermissionAdapter: a label, a checked state, a tap handler and a
 * permission type.
 */
package settings;

import android.view.View;

public final class PermissionItem {
    public View.OnClickListener clickListener;
    public String text;
    public PermissionType type;
    public boolean checked;
}
