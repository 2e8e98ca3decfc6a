/*
 * Sets FilterPickLocationPresenter's mSharePrefsHelper field from a Provider. It throws
 * NullPointerException for a null target and otherwise overwrites the field with whatever the
 * provider returns on that call.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class FilterPickLocationPresenter_MembersInjector implements MembersInjector<FilterPickLocationPresenter> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public FilterPickLocationPresenter_MembersInjector(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {  
    // Checked only when the runtime has assertions enabled; otherwise a null provider shows up as
    // a NullPointerException inside injectMembers.
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<FilterPickLocationPresenter> create(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {  
      return new FilterPickLocationPresenter_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(FilterPickLocationPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }

}
