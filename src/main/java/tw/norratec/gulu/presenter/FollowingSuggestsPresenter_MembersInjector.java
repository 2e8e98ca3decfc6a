/*
 * Dagger members injector for FollowingSuggestsPresenter: it keeps a Provider for SharePrefsHelper
 * and, in injectMembers, assigns that provider's get() result to the presenter's public
 * mSharePrefsHelper field. create is a static factory around the constructor.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class FollowingSuggestsPresenter_MembersInjector implements MembersInjector<FollowingSuggestsPresenter> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public FollowingSuggestsPresenter_MembersInjector(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {  
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<FollowingSuggestsPresenter> create(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {  
      return new FollowingSuggestsPresenter_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(FollowingSuggestsPresenter instance) {
    // A null target is rejected with an exception instead of being skipped silently.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }

}
