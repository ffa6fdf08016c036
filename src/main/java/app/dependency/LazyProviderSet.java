package app.dependency;

import inject.Provider;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe lazy provider that fills a set from its deferred providers on first access and
 * then returns an unmodifiable view of that set.
 */
public final class LazyProviderSet<T> implements Provider {

  public volatile Set<Provider<T>> deferredProviders;
  public volatile Set<T> instances;

  public LazyProviderSet() {
    throw null;
  }

  @Override
  public final Object get() {
    Set<T> result = instances;
    if (result == null) {
      synchronized (this) {
        result = instances;
        if (result == null) {
          // Backed by a concurrent map and filled once from deferredProviders, which is then
          // dropped so those providers are never called again.
          instances = result = Collections.newSetFromMap(new ConcurrentHashMap<>());
          synchronized (this) {
            for (Provider<T> element : deferredProviders) {
              instances.add(element.get());
            }
            deferredProviders = null;
          }
        }
      }
    }
    // Each call wraps the same set in a new unmodifiable view.
    return Collections.unmodifiableSet(result);
  }

  public LazyProviderSet(int ignored) {}
}
