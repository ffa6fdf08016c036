/*
 * Provider whose get always returns null; DeferredProvider keeps one as EMPTY.
 */
package app.dependency;

import inject.Provider;

public final class NullProvider implements Provider {

  @Override
  public final Object get() {
    return null;
  }
}
