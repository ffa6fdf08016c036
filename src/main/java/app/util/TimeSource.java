/*
 * Interface that supplies the current time in both milliseconds and nanoseconds.
 */
package app.util;

public interface TimeSource {
  long getMillis();

  long getNanos();
}
