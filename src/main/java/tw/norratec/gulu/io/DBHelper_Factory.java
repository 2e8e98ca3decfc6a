/*
 * Builds DBHelper instances for Dagger. Each get() constructs a DBHelper from the provided Context
 * and passes it through the members injector before returning it. create() is the static entry
 * point that wires the injector and the context provider together.
 */
package tw.norratec.gulu.io;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DBHelper_Factory implements Factory<DBHelper> {
  private final MembersInjector<DBHelper> dBHelperMembersInjector;
  private final Provider<Context> contextProvider;
  
  public DBHelper_Factory(
      MembersInjector<DBHelper> dBHelperMembersInjector, 
      Provider<Context> contextProvider) {  
    assert dBHelperMembersInjector != null;
    this.dBHelperMembersInjector = dBHelperMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DBHelper get() {  
    // injectMembers applies the injector to the new helper, and that helper is what get() returns.
    return MembersInjectors.injectMembers(dBHelperMembersInjector, new DBHelper(contextProvider.get()));  }

  public static Factory<DBHelper> create(
      MembersInjector<DBHelper> dBHelperMembersInjector, 
      Provider<Context> contextProvider) {  
    return new DBHelper_Factory(dBHelperMembersInjector, contextProvider);
  }
}
