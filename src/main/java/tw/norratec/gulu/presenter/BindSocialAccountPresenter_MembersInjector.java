/*
 * Fills the public SharePrefsHelper field of a BindSocialAccountPresenter from a Provider held
 * since construction; create is a static shortcut for the constructor. A null instance is rejected
 * with NullPointerException before the provider is asked for anything.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class BindSocialAccountPresenter_MembersInjector implements MembersInjector<BindSocialAccountPresenter> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public BindSocialAccountPresenter_MembersInjector(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    // This check runs only when Java assertions are enabled; otherwise a null provider is accepted
    // and fails later, in injectMembers.
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<BindSocialAccountPresenter> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new BindSocialAccountPresenter_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(BindSocialAccountPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on each call, so whether instances share one helper depends on
    // how the provider is scoped.
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
