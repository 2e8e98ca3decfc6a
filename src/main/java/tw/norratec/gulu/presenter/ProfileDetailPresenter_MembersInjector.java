/*
 * Supplies ProfileDetailPresenter's injected SharePrefsHelper field from a Provider. create simply
 * wraps the constructor. injectMembers rejects a null instance with NullPointerException, and
 * otherwise asks the provider for a value on each call and assigns it to the public field.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class ProfileDetailPresenter_MembersInjector implements MembersInjector<ProfileDetailPresenter> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public ProfileDetailPresenter_MembersInjector(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    // This check only runs when JVM assertions are enabled; otherwise a null provider fails later,
    // in injectMembers.
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<ProfileDetailPresenter> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new ProfileDetailPresenter_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(ProfileDetailPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
