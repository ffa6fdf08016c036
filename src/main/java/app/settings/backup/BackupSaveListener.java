package app.settings.backup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import toast.ToastFactory;

public final class BackupSaveListener implements DialogInterface.OnClickListener {
   public final Context context;
   public final TextInputLayout layout;

   public BackupSaveListener(TextInputLayout layout, Activity context) {
      this.layout = layout;
      this.context = context;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The typed text becomes the file name unchanged; an empty name gives a file called ".xml".
      String name = this.layout.getEditText().getText().toString();
      Context context = this.context;
      StringBuilder path = new StringBuilder();
      path.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
      path.append("/OneShade Backups/");
      String directoryPath = path.toString();
      File directory = new File(directoryPath);
      ObjectOutputStream stream = null;

      try {
         if (!directory.exists()) {
            // mkdir creates only the last folder, so this relies on Documents already existing.
            directory.mkdir();
         }

         File backupFile = new File(directoryPath + name + ".xml");
         // An existing backup with the same name is replaced.
         if (backupFile.exists()) {
            backupFile.delete();
         }

         backupFile.createNewFile();
         stream = new ObjectOutputStream(new FileOutputStream(backupFile));
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
         String wallpaper = preferences.getString("wallpaper_res", null);
         if (wallpaper != null) {
            // Stored images are renamed before the preference map is read, so the map holds the
            // updated values.
            BackupStorage.renameWithSuffix(wallpaper, preferences, "wallpaper_res");
         }

         String profilePicture = preferences.getString("profile_pic_url", null);
         if (profilePicture != null && !profilePicture.equals("default")) {
            BackupStorage.renameWithSuffix(profilePicture, preferences, "profile_pic_url");
         }

         HashMap all = (HashMap)preferences.getAll();
         String tiles = context.getSharedPreferences("QS_TILES", 0).getString("QS_TILES", null);
         if (tiles != null) {
            // Quick settings tiles live in their own preferences file, so they are merged into the
            // map under "QS_TILES" and split out again on restore.
            all.put("QS_TILES", tiles);
         }

         // The whole map is written with Java serialization despite the ".xml" name; restore reads
         // it back with ObjectInputStream.
         stream.writeObject(all);
      } catch (Exception e) {
         e.printStackTrace();
         if (stream != null) {
            try {
               stream.flush();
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
               stream.flush();
               stream.close();
            } catch (IOException closeError) {
               closeError.printStackTrace();
            }
         }

         throw t;
      }

      try {
         stream.flush();
         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      ToastFactory.fromText(context, context.getResources().getText(2131951759), 1).show();
   }
}
