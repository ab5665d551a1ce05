/*
 * Dagger factory sharing one stateless instance; every get call builds a new Notif through its
 * no-argument constructor.
 */
package co.beltenor.core.ui.components;

import dagger.internal.Factory;

public final class Notif_Factory implements Factory<Notif> {
  private static final Notif_Factory INSTANCE = new Notif_Factory();

  @Override
  public Notif get() {
    return new Notif();
  }

  public static Factory<Notif> create() {
    return INSTANCE;
  }
}
