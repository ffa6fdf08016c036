package app.dependency;

import com.google.android.gms.internal.measurement.l4_2;

/**
 * Only carries a message and adds no state or behaviour of its own.
 */
public final class DependencyException extends l4_2 {

  public DependencyException(String message) {
    super(message);
  }
}
