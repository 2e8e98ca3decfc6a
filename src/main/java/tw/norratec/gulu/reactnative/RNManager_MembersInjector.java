/*
 * A Dagger members injector for RNManager. injectMembers rejects a null target and assigns the
 * public mSharePrefsHelper field from provider.get(). RNManager's constructor triggers it through
 * the application component.
 */
package tw.norratec.gulu.reactnative;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class RNManager_MembersInjector implements MembersInjector<RNManager> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public RNManager_MembersInjector(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<RNManager> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new RNManager_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(RNManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigns the field directly, so it must stay non-private.
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
