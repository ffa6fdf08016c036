package app.settings.backup;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.NLService1;
import com.welvelia.shades.activities.PermissionsActivity;
import com.welvelia.shades.activities.SettingsActivity;
import com.welvelia.shades.widgets.wallpaper.PowerWallpaper;

import app.startup.HomeActivity;
import helper.AppHelper;
import toast.ToastFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class AppUtils {

   /**
    * Returns null when the file is missing, when decoding fails or runs out of memory, or when the
    * result exceeds 100 MiB.
    */
   public static Bitmap decodeSampledBitmap(Context context, int width, int height, String imagePath) {
      final Uri uri = Uri.parse(imagePath);
      InputStream stream;

      try {
         stream = context.getContentResolver().openInputStream(uri);
      } catch (FileNotFoundException e) {
         return null;
      }

      BitmapFactory.Options options = new BitmapFactory.Options();
      // First pass reads only the dimensions into options, without allocating pixels.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(stream, null, options);

      try {
         stream.close();
      } catch (IOException e) {
      }

      try {
         options.inSampleSize = calculateSampleSize(width, height, options);
      } catch (ArithmeticException e) {
         // the doubled sample size overflowed to zero
         options.inSampleSize = 1;
      }
      options.inJustDecodeBounds = false;
      Bitmap bitmap = null;

      try {
         // The stream is reopened because the bounds pass consumed the first one.
         stream = context.getContentResolver().openInputStream(uri);
         bitmap = BitmapFactory.decodeStream(stream, null, options);
      } catch (Exception | OutOfMemoryError e) {
      }


      try {
         stream.close();
      } catch (IOException e) {
      }

      if (null != bitmap) {
         // 100 * 1024 * 1024 bytes is 100 MiB.
         if (bitmap.getByteCount() > 100 * 1024 * 1024) {
            return null;
         }
      }

      return bitmap;
   }

   /**
    * Doubles the sample size while both halved dimensions still divide to at least the maximum;
    * for example 4000x3000 with a 1000x1000 maximum gives halves 2000x1500, which stay at least
    * 1000x1000 at 1 but not at 2, so the result is 2.
    */
   private static int calculateSampleSize(int maxWidth, int maxHeight, BitmapFactory.Options options) {
      final int height = options.outHeight;
      final int width = options.outWidth;
      int inSampleSize;
      if (height <= maxHeight && width <= maxWidth) {
         inSampleSize = 1;
      } else {
         final int halfHeight = height / 2;
         final int halfWidth = width / 2;

         for (inSampleSize = 1; halfHeight / inSampleSize >= maxHeight && halfWidth / inSampleSize >= maxWidth; inSampleSize *= 2) {
         }
      }

      return inSampleSize;
   }

   public static Bitmap drawableToBitmap(Drawable drawable) {
      // Drawables with no intrinsic size, such as colors, yield null instead of a zero-sized
      // bitmap.
      if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
         Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
         drawable.draw(canvas);
         return bitmap;
      }

      return null;
   }

   public static int getMiuiVersion() {
      try {
         // Keeps only digits of the property value, so "V12" gives 12; an empty or missing value
         // throws and returns 0.
         return Integer.parseInt(SystemProperties.get("ro.miui.ui.version.name").replaceAll("\\D+", ""));
      } catch (Throwable e) {
         return 0;
      }
   }

   public static void disableForceDark(View view) {
      if (Build.VERSION.SDK_INT >= 29) {
         try {
            // Called by reflection so the call resolves at run time on API 29 and later.
            View.class.getMethod("setForceDarkAllowed", Boolean.TYPE).invoke(view, new Object[]{false});
         } catch (Throwable e) {
         }
      }
   }


    public static boolean isAccessibilityServiceEnabled(Context context) {
       // The setting is a colon-separated list of package/class entries.
       String enabledServices = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
       if (null != enabledServices) {
          TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
          splitter.setString(enabledServices);

          while(splitter.hasNext()) {
             String service = splitter.next();
             StringBuilder expected = new StringBuilder();
             expected.append(context.getPackageName());
             expected.append("/");
             expected.append(MAccessibilityService.class.getName());
             // The comparison ignores case.
             if (service.equalsIgnoreCase(expected.toString())) {
                return true;
             }
          }
       }

       return false;
    }
    
    public static boolean isNotificationListenerEnabled(Context context) {
        ComponentName cn = new ComponentName(context.getPackageName(), NLService1.class.getName());
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isEnabled = manager.isNotificationListenerAccessGranted(cn);
        return isEnabled;
    }

    public static boolean isLiveWallpaperActive(SettingsActivity context) {
       try {
          WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
          if (wallpaperInfo != null) {
             String packageName = wallpaperInfo.getPackageName();
             if (packageName != null) {
                return packageName.equals(context.getPackageName());
             }
          }
       } catch (Exception e) {
       }

       return false;
    }

    public static boolean isSamsungDevice() {
       try {
          // The field exists only where the platform defines it; otherwise the lookup throws and
          // false is returned.
          int version = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT").getInt(null) - 90000;
          if (0 <= version) {
             return true;
          }
       } catch (Throwable e) {
       }

       return false;
    }

    public static Bitmap loadSavedWallpaper(Context context) {
       FileInputStream stream = null;
       try {
          File dir = context.getDir("img", 0);
          stream = new FileInputStream(new File(dir, "savedWallpaper.jpg"));
          return BitmapFactory.decodeStream(stream);
       } catch (Exception e) {
          return null;
       } finally {
          if (stream != null) {
             try {
                stream.close();
             } catch (IOException e) {
             }
          }
       }
    }

   public static void bringPermissionsFromTask(final Context context, final boolean comingFromA11y) {
      try {
         ActivityManager taskManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

         for (ActivityManager.AppTask task : taskManager.getAppTasks()) {
            if (task != null) {
               // The app's package is taken from the first task whose top activity belongs to
               // another package; that task's base intent is relaunched.
               ComponentName topActivity = task.getTaskInfo().topActivity;
               String topPackage = topActivity.getPackageName();
               if (!topPackage.equals(context.getPackageName())) {
                  PermissionsActivity.start(context, task.getTaskInfo().baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("comingFromA11y", comingFromA11y));
                  return;
               }
            }
         }
      } catch (Throwable e) {
      }
   }

    public static void openLiveWallpaperPicker(Activity activity) {
       Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
       intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(activity, PowerWallpaper.class));
       intent.addFlags(335544320);
       // Recorded before starting so the launch is tracked even if startActivity throws.
       AppHelper.Companion.getInstance().ignoreNextAppStart();

       try {
          activity.startActivity(intent);
       } catch (Exception e) {
          ToastFactory.makeText(activity, activity.getString(0x7f130345, activity.getResources().getString(0x7f130067)), 1).show();
       }

    }

   public static void enableAccessibilityService(HomeActivity context) {
      String enabledServices = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
      // A null setting is treated as empty, so no leading colon is added.
      String finalServices = enabledServices == null ? "" : enabledServices;
      if (!finalServices.isEmpty()) {
         StringBuilder b = new StringBuilder();
         b.append(finalServices);
         b.append(":");
         finalServices = b.toString();
      }
      // Appends unconditionally; if the service is already listed it appears twice.
      finalServices = new StringBuilder(finalServices).append(context.getPackageName()).append("/").append(MAccessibilityService.class.getName()).toString();
     Settings.Secure.putString(context.getContentResolver(), "enabled_accessibility_services", finalServices);
   }
}
