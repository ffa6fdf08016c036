package app.settings.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Locates the backup image folder and renames stored image files.
 */
public final class BackupStorage {
    public static File getImageDir(Context context) {
        // From API 30 the app cache directory is used instead of shared external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return context.getCacheDir();
        }
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneShade Backups//Img");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Keeps the backup images out of the media scanner
        File noMedia = new File(dir.getPath() + "/.nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dir;
    }

    /**
     * Appends "b" to the file's base name and stores the new URI under key; a name already ending
     * in "b.jpg" is left alone, so repeat calls don't stack suffixes.
     */
    public static void renameWithSuffix(String uriString, SharedPreferences preferences, String key) {
        if (uriString.endsWith("b.jpg")) {
            return;
        }
        String path = Uri.parse(uriString).getPath();
        File file = new File(path);
        String baseName = file.getName().replace(".jpg", "");
        // replaceAll treats baseName as a regular expression and replaces every match in the path,
        // not only the file name; for "/x/12.jpg" this gives "/x/12b.jpg".
        String newPath = path.replaceAll(baseName, baseName + "b");
        // The preference is only updated when the rename succeeds, so it keeps pointing at an
        // existing file.
        if (file.renameTo(new File(newPath))) {
            String newUri = uriString.replace(baseName, baseName + "b");
            preferences.edit().putString(key, newUri).apply();
        }
    }
}
