package app.util;

import android.os.Process;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;

import androidx.core.util.Preconditions;

/**
 * A utility class to return the name of the current process.
 */
public final class ProcessNames {

  // Cache the results of reading the cmdline file.
  @Nullable public static String cachedProcessName = null;
  /**
   * Zero means the pid has not been read yet.
   */
  public static int cachedPid = 0;

  /** Returns the process name, or null if one could not be found. */
  public static String getProcessName() {
    // A null result is not cached, so a failed lookup is tried again on the next call.
    if (cachedProcessName == null) {
      int currentPid = cachedPid;
      if (currentPid == 0) {
        currentPid = Process.myPid();
        cachedPid = currentPid;
      }

      String processName = null;
      // A non-positive pid skips the file read and leaves the name null.
      if (currentPid > 0) {
        BufferedReader cmdlineReader = null;
        try {
          String cmdLinePath = "/proc/" + currentPid + "/cmdline";
          // Allow the disk read without a strict mode warning.
          StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
          try {
            cmdlineReader = new BufferedReader(new FileReader(cmdLinePath));
          } finally {
            StrictMode.setThreadPolicy(threadPolicy);
          }
          String line = cmdlineReader.readLine();
          // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
          // content; an empty file gives null.
          Preconditions.checkNotNull(line);
          processName = line.trim();
        } catch (IOException ioe) {
          // Keep going, return a null name.
        } finally {
          IoUtils.closeQuietly(cmdlineReader);
        }
      }
      cachedProcessName = processName;
    }
    return cachedProcessName;
  }
}
