/*
 * Builds RadiusDBManager instances for Dagger from a Context provider and a DBHelper provider,
 * creating a new manager on each get(). create() wraps the two providers in a new factory; the
 * asserts only reject null when Java assertions are enabled.
 */
package tw.norratec.gulu.io;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RadiusDBManager_Factory implements Factory<RadiusDBManager> {
  private final Provider<Context> contextProvider;

  private final Provider<DBHelper> dbHelperProvider;

  public RadiusDBManager_Factory(
      Provider<Context> contextProvider, Provider<DBHelper> dbHelperProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert dbHelperProvider != null;
    this.dbHelperProvider = dbHelperProvider;
  }

  @Override
  public RadiusDBManager get() {
    // Nothing is cached here, so each call returns a distinct manager.
    return new RadiusDBManager(contextProvider.get(), dbHelperProvider.get());
  }

  public static Factory<RadiusDBManager> create(
      Provider<Context> contextProvider, Provider<DBHelper> dbHelperProvider) {
    return new RadiusDBManager_Factory(contextProvider, dbHelperProvider);
  }
}
