/*
 * Dagger members injector that sets the mSharePrefsHelper field of an existing RNVoteManager.
 * create only wraps the constructor, and injectMembers takes a value from the provider on every
 * call, so whether instances share one helper depends on the provider.
 */
package tw.norratec.gulu.reactnative;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class RNVoteManager_MembersInjector implements MembersInjector<RNVoteManager> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public RNVoteManager_MembersInjector(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<RNVoteManager> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new RNVoteManager_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(RNVoteManager instance) {
    // A null target is rejected before the provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
