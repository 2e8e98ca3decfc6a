/*
 * Supplies BaseUserPresenter with its SharePrefsHelper: injectMembers takes a value from the
 * provider on each call and writes it straight into the public field. create is a static factory
 * that is equivalent to the constructor.
 */
package tw.norratec.gulu.contract.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class BaseUserPresenter_MembersInjector implements MembersInjector<BaseUserPresenter> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public BaseUserPresenter_MembersInjector(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {  
    // This check only runs when assertions are enabled.
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<BaseUserPresenter> create(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {  
      return new BaseUserPresenter_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(BaseUserPresenter instance) {
    // A null instance is rejected before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
