/*
 * Supplies a DialogBox by calling ActivityModule.getDialogBox() on each get(). A null result fails
 * at once with a NullPointerException carrying the given message. create() wraps a module in a new
 * factory.
 */
package co.beltenor.core.di.module;

import co.beltenor.core.ui.components.DialogBox;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_GetDialogBoxFactory implements Factory<DialogBox> {
  private final ActivityModule module;

  public ActivityModule_GetDialogBoxFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public DialogBox get() {
    return Preconditions.checkNotNull(module.getDialogBox(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DialogBox> create(ActivityModule module) {
    return new ActivityModule_GetDialogBoxFactory(module);
  }
}
