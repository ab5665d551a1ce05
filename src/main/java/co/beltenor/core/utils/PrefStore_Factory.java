/*
 * Dagger factory that builds a new PrefStore on every get, using the context supplied by the
 * provider at that moment; create returns a fresh factory each call.
 */
package co.beltenor.core.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrefStore_Factory implements Factory<PrefStore> {
  private final Provider<Context> contextProvider;

  public PrefStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PrefStore get() {
    return new PrefStore(contextProvider.get());
  }

  public static Factory<PrefStore> create(Provider<Context> contextProvider) {
    return new PrefStore_Factory(contextProvider);
  }
}
