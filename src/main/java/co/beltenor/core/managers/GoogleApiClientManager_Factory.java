/*
 * Dagger factory for GoogleApiClientManager: each get() reads the context provider at call time
 * and constructs a new manager, and the factory itself keeps no instance.
 */
package co.beltenor.core.managers;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoogleApiClientManager_Factory implements Factory<GoogleApiClientManager> {
  private final Provider<Context> contextProvider;

  public GoogleApiClientManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GoogleApiClientManager get() {
    return new GoogleApiClientManager(contextProvider.get());
  }

  /**
   * Static entry point that returns a factory bound to the given provider.
   */
  public static Factory<GoogleApiClientManager> create(Provider<Context> contextProvider) {
    return new GoogleApiClientManager_Factory(contextProvider);
  }
}
