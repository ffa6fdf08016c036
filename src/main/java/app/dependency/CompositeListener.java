package app.dependency;

import inject.Deferred;
import inject.Provider;

/**
 * Used internally to provide a listener a lazy way to combine multiple listeners together for
 * "DeferredProvider".
 */
public final class CompositeListener implements Deferred.Handler {

  public final Deferred.Handler first;
  public final Deferred.Handler second;

  public CompositeListener(Deferred.Handler first, Deferred.Handler second) {
    this.first = first;
    this.second = second;
  }

  /**
   * Calls first, then second, with the same provider. If first throws, second is not reached.
   */
  @Override
  public final void handle(Provider provider) {
    first.handle(provider);
    second.handle(provider);
  }
}
