package co.beltenor.core.di.module;

import android.content.Context;

import co.beltenor.core.di.scope.ApplicationScope;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the application context to the application-wide graph.
 */
@Module
public class ContextModule {

    private final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    @Provides
    @ApplicationScope
    public Context context() {
        return context;
    }
}
