// Stand-in for the privileged-access service binding (a system-level permission helper) that the
// app talks to for switches only privileged callers may make; no such service runs here.
package privileged;

public final class PrivilegedAccess {
    public static boolean isAvailable() {
        return false;
    }
}
