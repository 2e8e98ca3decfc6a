/*
 * Sets the injected SharePrefsHelper on an ActivitiesPresenter under Dagger's MembersInjector
 * contract. create wraps a provider, and injectMembers takes a value from it on each call and
 * writes it into the presenter's public field.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class ActivitiesPresenter_MembersInjector implements MembersInjector<ActivitiesPresenter> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public ActivitiesPresenter_MembersInjector(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<ActivitiesPresenter> create(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new ActivitiesPresenter_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(ActivitiesPresenter instance) {
    // A null presenter is rejected with a NullPointerException before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
