/*
 * Implements ApplicationComponent by building, from a required ContextModule and an optional
 * ApplicationModule, one cached provider per object, each fed the providers it depends on. Nothing
 * is created until a getter is first called. That call builds the object and, through the
 * providers, whatever it needs, and every later call returns the same instance. The shared Context
 * and PrefStore are therefore one object across all the managers.
 */
package co.beltenor.gleek.passenger.di.component;

import android.content.Context;

import co.beltenor.core.di.module.ContextModule;
import co.beltenor.core.di.module.ContextModule_ContextFactory;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.engine.messaging.MessagingEngine_Factory;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.managers.GoogleApiClientManager_Factory;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.core.ui.components.Notif_Factory;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.core.utils.PrefStore_Factory;
import co.beltenor.gleek.passenger.di.module.ApplicationModule;
import co.beltenor.gleek.passenger.di.module.ApplicationModule_HttpProxyCacheServerFactory;
import co.beltenor.gleek.passenger.di.module.ApplicationModule_BeltenorApiManagerFactory;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;
import co.beltenor.gleek.passenger.engine.BeltenorEngine_Factory;

import com.danikula.videocache.HttpProxyCacheServer;

import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<Context> contextProvider;

  private Provider<BeltenorApiManager> beltenorApiManagerProvider;

  private Provider<PrefStore> prefStoreProvider;

  private Provider<MessagingEngine> messagingEngineProvider;

  private Provider<GoogleApiClientManager> googleApiClientManagerProvider;

  private Provider<BeltenorEngine> beltenorEngineProvider;

  private Provider<Notif> notifProvider;

  private Provider<HttpProxyCacheServer> httpProxyCacheServerProvider;

  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Providers are assigned in dependency order, Context first, because each factory copies the
   * provider references it is given; a provider assigned later would be passed as null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // PrefStore, the API manager, the Google API client manager, the engine and the cache server
    // each take this one cached Context.
    this.contextProvider =
        DoubleCheck.provider(ContextModule_ContextFactory.create(builder.contextModule));

    this.prefStoreProvider =
        DoubleCheck.provider(PrefStore_Factory.create(contextProvider));

    // The API manager needs both Context and PrefStore, so PrefStore is set first. The module
    // instance comes from the builder, or is a default one if none was given.
    this.beltenorApiManagerProvider =
        DoubleCheck.provider(
            ApplicationModule_BeltenorApiManagerFactory.create(
                builder.applicationModule, contextProvider, prefStoreProvider));

    this.messagingEngineProvider =
        DoubleCheck.provider(MessagingEngine_Factory.create(beltenorApiManagerProvider));

    this.googleApiClientManagerProvider =
        DoubleCheck.provider(GoogleApiClientManager_Factory.create(contextProvider));

    // Worked path: the first getBeltenorEngine call creates Context, PrefStore, the API manager,
    // MessagingEngine and the Google API client manager if they are not yet made, then the engine;
    // a later getPrefStore returns the same PrefStore the engine got. The no-op members injector
    // means no fields are set on the engine after its constructor runs.
    this.beltenorEngineProvider =
        DoubleCheck.provider(
            BeltenorEngine_Factory.create(
                MembersInjectors.<BeltenorEngine>noOp(),
                contextProvider,
                beltenorApiManagerProvider,
                messagingEngineProvider,
                googleApiClientManagerProvider,
                prefStoreProvider));

    // Notif depends on nothing, so its factory takes no arguments.
    this.notifProvider = DoubleCheck.provider(Notif_Factory.create());

    this.httpProxyCacheServerProvider =
        DoubleCheck.provider(
            ApplicationModule_HttpProxyCacheServerFactory.create(
                builder.applicationModule, contextProvider));
  }

  @Override
  public BeltenorEngine getBeltenorEngine() {
    return beltenorEngineProvider.get();
  }

  @Override
  public BeltenorApiManager getBeltenorApiManager() {
    return beltenorApiManagerProvider.get();
  }

  @Override
  public MessagingEngine getMessagingEngine() {
    return messagingEngineProvider.get();
  }

  @Override
  public GoogleApiClientManager getGoogleApiClientManager() {
    return googleApiClientManagerProvider.get();
  }

  @Override
  public Notif getNotif() {
    return notifProvider.get();
  }

  @Override
  public PrefStore getPrefStore() {
    return prefStoreProvider.get();
  }

  @Override
  public HttpProxyCacheServer getHttpProxyCacheServer() {
    return httpProxyCacheServerProvider.get();
  }

  public static final class Builder {
    private ContextModule contextModule;

    private ApplicationModule applicationModule;

    private Builder() {}

    /**
     * Only ContextModule is required: build throws IllegalStateException if it is unset, while a
     * missing ApplicationModule is replaced with a new default instance.
     */
    public ApplicationComponent build() {
      if (contextModule == null) {
        throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
      }
      if (applicationModule == null) {
        this.applicationModule = new ApplicationModule();
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }
  }
}
