/*
 * Provides the Service passed to its constructor under ServiceScope, so a component of that scope
 * hands back the same instance. getFragment returns it unchanged.
 */
package co.beltenor.core.di.module;

import android.app.Service;

import co.beltenor.core.di.scope.ServiceScope;

import dagger.Module;
import dagger.Provides;

@Module
public class ServiceModule {
  private final Service service;

  public ServiceModule(Service service) {
      this.service = service;
  }

  @Provides
  @ServiceScope
  public Service getFragment() {
    return service;
  }
}
