package co.beltenor.gleek.passenger.di.module;

import android.content.Context;

import co.beltenor.core.di.module.ContextModule;
import co.beltenor.core.di.scope.ApplicationScope;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.R;

import com.danikula.videocache.HttpProxyCacheServer;

import dagger.Provides;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Application module providing application wide dependencies
 */
@dagger.Module(includes = ContextModule.class)
public class ApplicationModule
{
    /**
     * Only one API manager exists per application scope. The package name and the beltenor_apikey
     * string resource are read once, when it is built.
     */
    @Provides
    @ApplicationScope
    BeltenorApiManager beltenorApiManager(Context context, PrefStore prefStore) {
        return new BeltenorApiManager(context, prefStore, context.getPackageName(), context.getString(R.string.beltenor_apikey));
    }

    @Provides
    @ApplicationScope
    HttpProxyCacheServer httpProxyCacheServer(Context context) {
        return new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(1024 * 1024 * 1024) //max 1GB cache files
                .fileNameGenerator(url -> {
                    try {
                        return new URL(url).getFile().replace("/", "");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // A malformed URL is used unchanged as the file name.
                    return url;
                })
                .build();
    }

}
