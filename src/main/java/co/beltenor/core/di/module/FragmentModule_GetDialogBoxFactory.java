/*
 * Supplies a DialogBox by calling FragmentModule.getDialogBox() on each get(). A null result fails
 * at once with a NullPointerException carrying the given message. create() wraps a module in a new
 * factory.
 */
package co.beltenor.core.di.module;

import co.beltenor.core.ui.components.DialogBox;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentModule_GetDialogBoxFactory implements Factory<DialogBox> {
  private final FragmentModule module;

  public FragmentModule_GetDialogBoxFactory(FragmentModule module) {
    this.module = module;
  }

  @Override
  public DialogBox get() {
    return Preconditions.checkNotNull(module.getDialogBox(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DialogBox> create(FragmentModule module) {
    return new FragmentModule_GetDialogBoxFactory(module);
  }
}
