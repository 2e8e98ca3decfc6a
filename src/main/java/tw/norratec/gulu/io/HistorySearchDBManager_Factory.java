/*
 * Builds HistorySearchDBManager instances for Dagger from a Context provider and a DBHelper
 * provider. Each get() constructs a new manager, and create() is the static entry point that wires
 * in the two providers.
 */
package tw.norratec.gulu.io;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistorySearchDBManager_Factory implements Factory<HistorySearchDBManager> {
  private final Provider<Context> contextProvider;
  private final Provider<DBHelper> dbHelperProvider;
  
  public HistorySearchDBManager_Factory(
      Provider<Context> contextProvider, 
      Provider<DBHelper> dbHelperProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert dbHelperProvider != null;
    this.dbHelperProvider = dbHelperProvider;
  }

  @Override
  public HistorySearchDBManager get() {  
    // Both providers are queried on every call, so the manager receives whatever instances they
    // supply at that moment.
    return new HistorySearchDBManager(contextProvider.get(), dbHelperProvider.get());
  }

  public static Factory<HistorySearchDBManager> create(
      Provider<Context> contextProvider, 
      Provider<DBHelper> dbHelperProvider) {  
    return new HistorySearchDBManager_Factory(contextProvider, dbHelperProvider);
  }
}
