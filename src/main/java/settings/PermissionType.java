/*
 * Permission categories that a PermissionItem can be tagged with.
 */
package settings;

public enum PermissionType {
    DUAL_SIM,
    ACCESSIBILITY,
    WRITE_SETTINGS,
    MIUI_PERMISSION_EDITOR,
    NOTIFICATIONS,
    BLUETOOTH
}
