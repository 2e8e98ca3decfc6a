/*
 * Builds CategoryDBManager instances for Dagger from a Context provider and a DBHelper provider.
 * Each get() constructs a new manager, and create() is the static entry point that wires in the
 * two providers.
 */
package tw.norratec.gulu.io;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoryDBManager_Factory implements Factory<CategoryDBManager> {
  private final Provider<Context> contextProvider;
  private final Provider<DBHelper> dbhelperProvider;
  
  public CategoryDBManager_Factory(
      Provider<Context> contextProvider, 
      Provider<DBHelper> dbhelperProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert dbhelperProvider != null;
    this.dbhelperProvider = dbhelperProvider;
  }

  @Override
  public CategoryDBManager get() {  
    // Both providers are queried on every call, so the manager receives whatever instances they
    // supply at that moment.
    return new CategoryDBManager(contextProvider.get(), dbhelperProvider.get());
  }

  public static Factory<CategoryDBManager> create(
      Provider<Context> contextProvider, 
      Provider<DBHelper> dbhelperProvider) {  
    return new CategoryDBManager_Factory(contextProvider, dbhelperProvider);
  }
}
