/*
 * Fills the public SharePrefsHelper field of a BindingTutorialPresenter from a Provider held since
 * construction; create is a static shortcut for the constructor. A null instance is rejected with
 * NullPointerException before the provider is asked for anything.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class BindingTutorialPresenter_MembersInjector
    implements MembersInjector<BindingTutorialPresenter> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public BindingTutorialPresenter_MembersInjector(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    // This check runs only when Java assertions are enabled; otherwise a null provider is accepted
    // and fails later, in injectMembers.
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<BindingTutorialPresenter> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new BindingTutorialPresenter_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(BindingTutorialPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on each call, so whether instances share one helper depends on
    // how the provider is scoped.
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
