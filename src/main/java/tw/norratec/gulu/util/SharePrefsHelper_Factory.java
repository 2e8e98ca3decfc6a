/*
 * Dagger factory that builds SharePrefsHelper objects from a SharedPreferences provider.
 */
package tw.norratec.gulu.util;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharePrefsHelper_Factory implements Factory<SharePrefsHelper> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public SharePrefsHelper_Factory(Provider<SharedPreferences> sharedPreferencesProvider) {
    assert sharedPreferencesProvider != null;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public SharePrefsHelper get() {
    // Every call builds a new SharePrefsHelper, asking the provider for its SharedPreferences at
    // that moment rather than when the factory was made.
    return new SharePrefsHelper(sharedPreferencesProvider.get());
  }

  public static Factory<SharePrefsHelper> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SharePrefsHelper_Factory(sharedPreferencesProvider);
  }
}
