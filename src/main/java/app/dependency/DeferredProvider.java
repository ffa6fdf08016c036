/*
 * Wraps a provider that may still be the shared EMPTY placeholder and lets handlers subscribe to
 * it. addListener runs a handler at once when a real provider is already present, and otherwise
 * chains it into the stored handler. get forwards to the current delegate, so while that is EMPTY
 * it returns null.
 */
package app.dependency;

import com.applovin.exoplayer2.J_2;

import inject.Deferred;
import inject.Provider;

/**
 * A Deferred component {@link Provider}, which can be subscribed to by an {@link
 * Deferred.Handler}.
 */
public final class DeferredProvider<T> implements Provider<T>, Deferred<T> {

  public static final J_2 HANDLER = new J_2(3);
  public static final NullProvider EMPTY = new NullProvider();

  // updated under synchronized(this)
  public Handler<T> listner;
  public volatile Provider<T> delegate;

  public DeferredProvider(J_2 listner, Provider delegate) {
    this.listner = listner;
    this.delegate = delegate;
  }

  public final void addListener(Handler<T> listener) {
    Provider<T> provider = delegate;
    Provider<T> toNotify;
    if (provider != EMPTY) {
      listener.handle(provider);
      return;
    }
    // The delegate is read again under the lock because it may have changed since the unlocked
    // check. A pending handler is chained behind the earlier ones, so CompositeListener runs the
    // earlier handlers first and the new one last.
    synchronized (this) {
      provider = delegate;
      if (provider != EMPTY) {
        toNotify = provider;
      } else {
        Deferred.Handler<T> prev = listner;
        listner = new CompositeListener(prev, listener);
        toNotify = null;
      }
    }

    if (toNotify != null) {
      listener.handle(provider);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public final T get() {
    return delegate.get();
  }
}
