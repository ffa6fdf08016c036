package callbacks;

public interface PermissionCallback {
    void ensurePermissions();
}
