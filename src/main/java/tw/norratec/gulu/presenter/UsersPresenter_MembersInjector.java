/*
 * A Dagger members injector that sets the public SharePrefsHelper field of a UsersPresenter,
 * taking a value from its provider on each injectMembers call.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class UsersPresenter_MembersInjector implements MembersInjector<UsersPresenter> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public UsersPresenter_MembersInjector(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<UsersPresenter> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new UsersPresenter_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(UsersPresenter instance) {
    // A null target is rejected before the provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
