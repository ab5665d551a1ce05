/*
 * Declares the app-wide Dagger component built from ApplicationModule; its seven provision methods
 * are all that a dependent component such as ActivityComponent can draw from it.
 */
package co.beltenor.gleek.passenger.di.component;

import co.beltenor.core.di.scope.ApplicationScope;
import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.core.engine.messaging.MessagingEngine;
import co.beltenor.core.managers.GoogleApiClientManager;
import co.beltenor.core.ui.components.Notif;
import co.beltenor.core.utils.PrefStore;
import co.beltenor.gleek.passenger.di.module.ApplicationModule;
import co.beltenor.gleek.passenger.engine.BeltenorEngine;

import com.danikula.videocache.HttpProxyCacheServer;

import dagger.Component;

/**
 * Scoped bindings are kept once per component instance, so callers sharing one instance share one
 * engine, store and cache server.
 */
@ApplicationScope
@Component(modules = {ApplicationModule.class})
public interface ApplicationComponent {
    //Add components to be used by dependencies
    BeltenorEngine getBeltenorEngine();
    BeltenorApiManager getBeltenorApiManager();
    MessagingEngine getMessagingEngine();
    GoogleApiClientManager getGoogleApiClientManager();
    Notif getNotif();
    PrefStore getPrefStore();
    HttpProxyCacheServer getHttpProxyCacheServer();
}
