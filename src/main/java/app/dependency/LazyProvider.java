package app.dependency;

import inject.Provider;

public final class LazyProvider<T> implements Provider<T> {
  public static final Object UNINITIALIZED = new Object();

  // Never call the delegate again once provided. Throw out all references to it to avoid memory
  // leak.
  public volatile Provider<T> delegate;
  public volatile Object value = UNINITIALIZED;

  public LazyProvider(Provider<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final T get() {
    T result = (T) value;
    // UNINITIALIZED marks "not computed yet", so a null result from the delegate is cached too and
    // the delegate runs at most once.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = (T) value;
        if (result == UNINITIALIZED) {
          value = result = delegate.get();
          // Delete reference to the provider to allow GC.
          delegate = null;
        }
      }
    }
    return result;
  }
}
