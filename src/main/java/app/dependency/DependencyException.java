/*
 * Unchecked exception that carries only a message; callers need not declare it.
 */
package app.dependency;

public final class DependencyException extends RuntimeException {

  public DependencyException(String message) {
    super(message);
  }
}
