package app.settings.backup;

import android.content.res.Resources;
import android.os.Build;


public final class ResourceLookup {
    /**
     * Looks up a framework resource by type and name. Throws NotFoundException instead of
     * returning 0, and the message names the running SDK level.
     */
    public static int getResourceId(String type, String name) {
        int id = Resources.getSystem().getIdentifier(name, type, "android");
        if (id == 0) {
            throw new Resources.NotFoundException(new StringBuilder("Cannot find '").append(type).append("' for '").append(name)
                    .append("', or this resource currently is not available for API ").append(Build.VERSION.SDK_INT).toString());
        }
        return id;
    }

    public static String getSystemString(String name) {
        return Resources.getSystem().getString(getResourceId("string", name));
    }

    public static boolean getSystemBoolean(String name) {
        return Resources.getSystem().getBoolean(getResourceId("bool", name));
    }
}
