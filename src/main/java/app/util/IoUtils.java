package app.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nullable;

/**
 * Utility class for io operations.
 */
@Deprecated
public final class IoUtils {

  /**
   * Does nothing on null, and swallows an IOException from close; other exceptions still
   * propagate.
   */
  public static void closeQuietly(@Nullable Closeable resource) {
    try {
      if (resource != null) {
        resource.close();
      }
    } catch (IOException ignored) {
    }
  }

  /**
   * Copies bytes from the input stream to the output stream.
   *
   * @param from          the input stream to read from
   * @param to            the output stream to write to
   * @param closeStreams whether to close the streams after the copy.
   * @return the number of bytes copied
   * @throws IOException if an I/O error occurs
   */
  @Deprecated
  public static long copy(InputStream from, OutputStream to, boolean closeStreams)
      throws IOException {
    // Counts bytes as a long, so copies past 2 GB do not overflow the total.
    long total = 0;
    try {
      byte[] buf = new byte[1024];
      while (true) {
        // Reads up to 1024 bytes at a time; only -1 ends the loop, so a zero-length read just
        // repeats.
        int r = from.read(buf, 0, 1024);
        if (r == -1) {
          break;
        }
        total += r;
        to.write(buf, 0, r);
      }
    } finally {
      // Runs on success and on failure alike, so with closeStreams set both streams are closed
      // even when the copy throws.
      if (closeStreams) {
        closeQuietly(from);
        closeQuietly(to);
      }
    }
    return total;
  }
}
