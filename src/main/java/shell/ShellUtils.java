package shell;

import java.io.File;

/**
 * Runs shell commands as root through su, where the device has it.
 */
public final class ShellUtils {
    public static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sbin/su", "/vendor/bin/su"};

    /**
     * True when an su binary exists and grants root to this app.
     */
    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return exec("id");
            }
        }
        return false;
    }

    /**
     * Runs the command as root and returns whether it exited with 0.
     */
    public static boolean exec(String command) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
