/*
 * Fills LoginPresenter's mSharePrefsHelper from the provider given at creation. The field is
 * assigned directly from this class, so it has to stay non-private and in this package. Each
 * injectMembers call asks the provider again, and a null instance throws NullPointerException.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class LoginPresenter_MembersInjector implements MembersInjector<LoginPresenter> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public LoginPresenter_MembersInjector(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<LoginPresenter> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new LoginPresenter_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(LoginPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
