/*
 * Dagger MembersInjector for ProfileSettingPresenter: injectMembers takes a SharePrefsHelper from
 * the stored provider and assigns it to the presenter's public field.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

@SuppressWarnings("unchecked")
public final class ProfileSettingPresenter_MembersInjector implements MembersInjector<ProfileSettingPresenter> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public ProfileSettingPresenter_MembersInjector(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<ProfileSettingPresenter> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new ProfileSettingPresenter_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(ProfileSettingPresenter instance) {
    // A null instance fails at once with a NullPointerException instead of being skipped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether presenters share one helper depends on how
    // the provider is scoped.
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
