/*
 * Supplies ShopRecordPresenter's mSharePrefsHelper. create wraps a provider, and injectMembers
 * sets the field from it on a given presenter, rejecting null.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class ShopRecordPresenter_MembersInjector
    implements MembersInjector<ShopRecordPresenter> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public ShopRecordPresenter_MembersInjector(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    // Java assertions run only when enabled, so a null provider otherwise gets through here.
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<ShopRecordPresenter> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new ShopRecordPresenter_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(ShopRecordPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Asks the provider on each injection, so whether presenters share one helper depends on the
    // provider.
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
