/*
 * Builds PriceRangeDBManager instances for Dagger from a Context provider and a DBHelper provider,
 * creating a new manager on each get(). create() wraps the two providers in a new factory; the
 * asserts only reject null when Java assertions are enabled.
 */
package tw.norratec.gulu.io;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PriceRangeDBManager_Factory implements Factory<PriceRangeDBManager> {
  private final Provider<Context> contextProvider;

  private final Provider<DBHelper> dbHelperProvider;

  public PriceRangeDBManager_Factory(
      Provider<Context> contextProvider, Provider<DBHelper> dbHelperProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert dbHelperProvider != null;
    this.dbHelperProvider = dbHelperProvider;
  }

  @Override
  public PriceRangeDBManager get() {
    // Nothing is cached here, so repeated calls return distinct managers.
    return new PriceRangeDBManager(contextProvider.get(), dbHelperProvider.get());
  }

  public static Factory<PriceRangeDBManager> create(
      Provider<Context> contextProvider, Provider<DBHelper> dbHelperProvider) {
    return new PriceRangeDBManager_Factory(contextProvider, dbHelperProvider);
  }
}
