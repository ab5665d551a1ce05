/*
 * Builds a BeltenorEngine in two steps. First the constructor receives a Context, an API manager,
 * a messaging engine, a Google API client manager and a PrefStore, each taken from its provider.
 * Then member injection runs on the finished object. The static create method takes the same six
 * arguments and only wraps the constructor, so callers can wire the factory either way.
 */
package co.beltenor.gleek.passenger.engine;

import android.content.Context;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.utils.PrefStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * Holds providers rather than values. Nothing is resolved until get(), and each get() builds a
 * separate BeltenorEngine.
 */
public final class BeltenorEngine_Factory implements Factory<BeltenorEngine> {
    /**
     * Runs only after construction, so any field it fills is still unset while the BeltenorEngine
     * constructor runs.
     */
    private final MembersInjector<BeltenorEngine> beltenorEngineMembersInjector;
    private final Provider<Context> contextProvider;
    private final Provider<BeltenorApiManager> beltenorApiManagerProvider;
    private final Provider<MessagingEngine> messagingEngineProvider;
    private final Provider<GoogleApiClientManager> googleApiClientManagerProvider;
    private final Provider<PrefStore> prefStoreProvider;

    public BeltenorEngine_Factory(
            MembersInjector<BeltenorEngine> beltenorEngineMembersInjector,
            Provider<Context> contextProvider,
            Provider<BeltenorApiManager> beltenorApiManagerProvider,
            Provider<MessagingEngine> messagingEngineProvider,
            Provider<GoogleApiClientManager> googleApiClientManagerProvider,
            Provider<PrefStore> prefStoreProvider) {
        this.beltenorEngineMembersInjector = beltenorEngineMembersInjector;
        this.contextProvider = contextProvider;
        this.beltenorApiManagerProvider = beltenorApiManagerProvider;
        this.messagingEngineProvider = messagingEngineProvider;
        this.googleApiClientManagerProvider = googleApiClientManagerProvider;
        this.prefStoreProvider = prefStoreProvider;
    }

    @Override
    public BeltenorEngine get() {
        // Arguments are evaluated left to right, so contextProvider is resolved first and
        // prefStoreProvider last. A provider that throws stops the build before member injection
        // starts. The value returned is the same engine after its members are injected.
        return MembersInjectors.injectMembers(
                beltenorEngineMembersInjector,
                new BeltenorEngine(
                        contextProvider.get(),
                        beltenorApiManagerProvider.get(),
                        messagingEngineProvider.get(),
                        googleApiClientManagerProvider.get(),
                        prefStoreProvider.get()));
    }

    public static Factory<BeltenorEngine> create(
            MembersInjector<BeltenorEngine> beltenorEngineMembersInjector,
            Provider<Context> contextProvider,
            Provider<BeltenorApiManager> beltenorApiManagerProvider,
            Provider<MessagingEngine> messagingEngineProvider,
            Provider<GoogleApiClientManager> googleApiClientManagerProvider,
            Provider<PrefStore> prefStoreProvider) {
        // Same as calling the constructor, and no argument is checked for null here.
        return new BeltenorEngine_Factory(beltenorEngineMembersInjector, contextProvider, beltenorApiManagerProvider, messagingEngineProvider, googleApiClientManagerProvider, prefStoreProvider);
    }
}
