/*
 * Builds PlacesDBManager instances for Dagger, pulling a Context and a DBHelper from the two
 * providers each time get() is called. create() wraps a pair of providers in a new factory; the
 * asserts only check for null when Java assertions are enabled.
 */
package tw.norratec.gulu.io;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlacesDBManager_Factory implements Factory<PlacesDBManager> {
  private final Provider<Context> mContextProvider;

  private final Provider<DBHelper> mDBHelperProvider;

  public PlacesDBManager_Factory(
      Provider<Context> mContextProvider, Provider<DBHelper> mDBHelperProvider) {
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mDBHelperProvider != null;
    this.mDBHelperProvider = mDBHelperProvider;
  }

  @Override
  public PlacesDBManager get() {
    // Every call constructs a new manager; nothing in this factory keeps the instance.
    return new PlacesDBManager(mContextProvider.get(), mDBHelperProvider.get());
  }

  public static Factory<PlacesDBManager> create(
      Provider<Context> mContextProvider, Provider<DBHelper> mDBHelperProvider) {
    return new PlacesDBManager_Factory(mContextProvider, mDBHelperProvider);
  }
}
