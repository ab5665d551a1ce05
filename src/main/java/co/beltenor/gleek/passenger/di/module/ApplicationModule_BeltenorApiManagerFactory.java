/*
 * Supplies a BeltenorApiManager on demand. It resolves a Context and a PrefStore from their
 * providers and passes them to ApplicationModule.beltenorApiManager. The module and both providers
 * are fixed at construction, and no value is pulled from them until get() runs.
 */
package co.beltenor.gleek.passenger.di.module;

import android.content.Context;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.utils.PrefStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_BeltenorApiManagerFactory implements Factory<BeltenorApiManager> {
    private final ApplicationModule module;
    private final Provider<Context> contextProvider;
    private final Provider<PrefStore> prefStoreProvider;

    public ApplicationModule_BeltenorApiManagerFactory(ApplicationModule module, Provider<Context> contextProvider, Provider<PrefStore> prefStoreProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.prefStoreProvider = prefStoreProvider;
    }

    @Override
    public BeltenorApiManager get() {
        // Each call resolves both providers again and calls the module method again, because this
        // class caches nothing. If the module returns null, a NullPointerException with the
        // message below is thrown instead.
        return Preconditions.checkNotNull(
                module.beltenorApiManager(contextProvider.get(), prefStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<BeltenorApiManager> create(ApplicationModule module, Provider<Context> contextProvider, Provider<PrefStore> prefStoreProvider) {
        return new ApplicationModule_BeltenorApiManagerFactory(module, contextProvider, prefStoreProvider);
    }

    /** Proxies {@link ApplicationModule#beltenorApiManager(Context, PrefStore)}. */
    public static BeltenorApiManager proxyBeltenorApiManager(ApplicationModule instance, Context context, PrefStore prefStore) {
        // Passes the caller's arguments straight to the module, with no provider lookup and no
        // null check.
        return instance.beltenorApiManager(context, prefStore);
    }
}
