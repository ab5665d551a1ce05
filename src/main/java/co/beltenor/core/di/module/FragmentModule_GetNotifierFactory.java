/*
 * Supplies a Notifier by calling FragmentModule.getNotifier() on each get(). A null result fails
 * at once with a NullPointerException carrying the given message. create() wraps a module in a new
 * factory.
 */
package co.beltenor.core.di.module;

import co.beltenor.core.ui.components.Notifier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentModule_GetNotifierFactory implements Factory<Notifier> {
  private final FragmentModule module;

  public FragmentModule_GetNotifierFactory(FragmentModule module) {
    this.module = module;
  }

  @Override
  public Notifier get() {
    return Preconditions.checkNotNull(module.getNotifier(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Notifier> create(FragmentModule module) {
    return new FragmentModule_GetNotifierFactory(module);
  }
}
