package app.settings.backup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import common.AlphaInterpolator;
import toast.ToastFactory;

public final class BackupRestoreListener implements DialogInterface.OnClickListener {
   // Classes that make up a backup written from the preference map.
   private static final Set<String> BACKUP_CLASSES = new HashSet<>(Arrays.asList(
         "java.util.HashMap",
         "java.util.HashSet",
         "java.lang.Number",
         "java.lang.Boolean",
         "java.lang.Float",
         "java.lang.Integer",
         "java.lang.Long"));

   public final Context context;
   public final ArrayList files;

   public BackupRestoreListener(ArrayList files, Activity context) {
      this.files = files;
      this.context = context;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Context context = this.context;
      File backupFile = (File)this.files.get(which);
      // Keys that are only restored when the premium check passes.
      ArrayList premiumKeys = new ArrayList(8);
      premiumKeys.add("num_columns");
      premiumKeys.add("num_rows");
      premiumKeys.add("num_qqs");
      premiumKeys.add("qs_size");
      premiumKeys.add("num_big_columns");
      premiumKeys.add("num_big_rows");
      premiumKeys.add("key_max_group_children");
      premiumKeys.add("scrim_alpha");
      premiumKeys.add("wallpaper_res");
      premiumKeys.add("scrim_color");
      premiumKeys.add("image_blur_uri");
      premiumKeys.add("premiumSignature");
      ObjectInputStream stream = null;

      try {
         stream = new ObjectInputStream(new FileInputStream(backupFile)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
               // Only the listed classes may be read from the file; any other class or a proxy
               // stops the restore with an error.
               if (!BACKUP_CLASSES.contains(desc.getName())) {
                  throw new InvalidClassException(desc.getName(), "Unexpected class in backup");
               }
               return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
               throw new InvalidClassException("Unexpected proxy class in backup");
            }
         };
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
         // Premium state is read once before applying, so every key is judged by the same answer.
         boolean premium = AlphaInterpolator.isPremium();
         SharedPreferences.Editor editor = preferences.edit();
         Map backup = (Map)stream.readObject();
         Iterator iterator = backup.entrySet().iterator();
         boolean restoreWallpaper = false;

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Object value = entry.getValue();
            String key = (String)entry.getKey();
            // Tiles go back into their own preferences file and skip the premium and type handling
            // below.
            if (key.equals("QS_TILES")) {
               context.getSharedPreferences("QS_TILES", 0).edit().putString("QS_TILES", (String)value).apply();
               continue;
            }

            if (!premium && premiumKeys.contains(key)) {
               continue;
            }

            // The wallpaper is held until all other keys and removals are done, then written last.
            if (key.equals("wallpaper_res") && premium) {
               restoreWallpaper = true;
               continue;
            }

            // Without premium, panel and notification colours are forced opaque by setting the
            // alpha byte, e.g. 0x40123456 becomes 0xFF123456; the cast assumes these keys hold
            // Integers.
            if (!premium && (key.startsWith("panel_color") || key.startsWith("key_notif_bg"))) {
               value = ((Integer)value).intValue() | 0xff000000;
            }

            // Values of any other class are silently skipped.
            if (value instanceof Boolean) {
               editor.putBoolean(key, (Boolean)value);
            } else if (value instanceof Float) {
               editor.putFloat(key, (Float)value);
            } else if (value instanceof Integer) {
               editor.putInt(key, (Integer)value);
            } else if (value instanceof Long) {
               editor.putLong(key, (Long)value);
            } else if (value instanceof String) {
               editor.putString(key, (String)value);
            }

            editor.apply();
         }

         // Preferences absent from the backup are removed so the result matches it, except the
         // premium signature, which is kept.
         Set backupKeys = backup.keySet();
         for (String existingKey : preferences.getAll().keySet()) {
            if (!backupKeys.contains(existingKey) && !existingKey.equals("premiumSignature")) {
               editor.remove(existingKey);
               editor.apply();
            }
         }

         if (restoreWallpaper) {
            editor.putString("wallpaper_res", (String)backup.get("wallpaper_res")).apply();
         }
      } catch (Exception e) {
         e.printStackTrace();
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException closeError) {
               closeError.printStackTrace();
            }
         }

         ToastFactory.fromResource(context, 2131952302, 1).show();
         return;
      } catch (Throwable t) {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException closeError) {
               closeError.printStackTrace();
            }
         }

         throw t;
      }

      try {
         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      ToastFactory.fromResource(context, 2131951758, 1).show();
   }
}
