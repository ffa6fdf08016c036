package app.settings.backup;

import android.content.SharedPreferences;
import android.util.Pair;

import java.util.Map;

public final class PrefsUtils {
   public static void migrateIntPrefs(SharedPreferences preferences) {
      SharedPreferences.Editor editor = null;

      for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
         if (entry.getValue() instanceof Integer) {
            if (null == editor) {
               editor = preferences.edit();
            }

            editor.remove(entry.getKey());
            // Stored as "/" followed by value minus 1, so 3 becomes "/2", which parseNameIndex
            // reads as an empty name with index 2.
            editor.putString(entry.getKey(), "/" + ((Integer)entry.getValue() - 1));
         }
      }

      // Only one apply is made, and only if an entry was changed.
      if (null != editor) {
         editor.apply();
      }

   }

   public static Pair<String, Integer> parseNameIndex(String formattedValue) {
      if (null == formattedValue) {
         return null;
      } else {
         String[] valueSplit = formattedValue.split("/");
         // A value without exactly one slash gives null; a non-numeric index throws
         // NumberFormatException.
         return valueSplit.length != 2 ? null : new Pair<>(valueSplit[0], Integer.parseInt(valueSplit[1]));
      }
   }
}
