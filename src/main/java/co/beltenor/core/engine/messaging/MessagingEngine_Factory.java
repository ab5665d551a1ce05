package co.beltenor.core.engine.messaging;

import co.beltenor.core.engine.BeltenorApiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new MessagingEngine from the provider's current BeltenorApiManager. This
 * factory keeps no instance itself.
 */
public final class MessagingEngine_Factory implements Factory<MessagingEngine> {
  private final Provider<BeltenorApiManager> beltenorApiManagerProvider;

  public MessagingEngine_Factory(Provider<BeltenorApiManager> beltenorApiManagerProvider) {
    this.beltenorApiManagerProvider = beltenorApiManagerProvider;
  }

  @Override
  public MessagingEngine get() {
    return new MessagingEngine(beltenorApiManagerProvider.get());
  }

  public static Factory<MessagingEngine> create(Provider<BeltenorApiManager> beltenorApiManagerProvider) {
    return new MessagingEngine_Factory(beltenorApiManagerProvider);
  }
}
