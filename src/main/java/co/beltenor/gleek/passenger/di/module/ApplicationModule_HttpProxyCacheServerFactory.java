/*
 * Supplies an HttpProxyCacheServer. It resolves a Context from its provider and passes it to
 * ApplicationModule.httpProxyCacheServer, which sets the cache size limit and how cache file names
 * are made.
 */
package co.beltenor.gleek.passenger.di.module;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_HttpProxyCacheServerFactory implements Factory<HttpProxyCacheServer> {
    private final ApplicationModule module;
    private final Provider<Context> contextProvider;

    public ApplicationModule_HttpProxyCacheServerFactory(ApplicationModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public HttpProxyCacheServer get() {
        // Every call builds another server through the module. A null from the module becomes a
        // NullPointerException carrying the message below.
        return Preconditions.checkNotNull(
                module.httpProxyCacheServer(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<HttpProxyCacheServer> create(ApplicationModule module, Provider<Context> contextProvider) {
        return new ApplicationModule_HttpProxyCacheServerFactory(module, contextProvider);
    }

    /** Proxies {@link ApplicationModule#httpProxyCacheServer(Context)}. */
    public static HttpProxyCacheServer proxyHttpProxyCacheServer(ApplicationModule instance, Context context) {
        // Direct call with a Context from the caller, with no provider lookup and no null check.
        return instance.httpProxyCacheServer(context);
    }
}
