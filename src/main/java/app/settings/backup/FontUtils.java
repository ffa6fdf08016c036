package app.settings.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import androidx.collection.SimpleArrayMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class FontUtils {

  static {
    new SimpleArrayMap<>();
  }

  public static void applyProductSans(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Does nothing unless the preference is set.
    if (!preferences.getBoolean("useProductSans", false)) return;
    Map<String, Typeface> systemFontMap = new HashMap<>();
    AssetManager assets = context.getResources().getAssets();
    systemFontMap.put("sans-serif", Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf"));
    systemFontMap.put("sans-serif-medium", Typeface.createFromAsset(assets, "fonts/Roboto-Medium.ttf"));
    systemFontMap.put("sans-serif-bold", Typeface.createFromAsset(assets, "fonts/Roboto-Bold.ttf"));
    try {
      // Replacing the private system font map by reflection affects every later lookup of these
      // family names in the process.
      Field field = Typeface.class.getDeclaredField("sSystemFontMap");
      field.setAccessible(true);
      field.set(null, systemFontMap);
      Method method = Typeface.class.getDeclaredMethod("setDefault", Typeface.class);
      method.setAccessible(true);
      method.invoke(null, systemFontMap.get("sans-serif"));
    } catch (Exception e) {
    }
  }
}
