/*
 * Fills FilterPlacePresenter's two injected fields, mPlacesDBManager and mSharePrefsHelper, from
 * the providers given at construction. create is a static factory with the same effect as the
 * constructor. injectMembers rejects a null instance with NullPointerException, then asks each
 * provider for a value, the database manager first, and assigns it directly to the field.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.io.PlacesDBManager;
import tw.norratec.gulu.util.SharePrefsHelper;

public final class FilterPlacePresenter_MembersInjector implements MembersInjector<FilterPlacePresenter> {
  private final Provider<PlacesDBManager> mPlacesDBManagerProvider;

  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public FilterPlacePresenter_MembersInjector(
      Provider<PlacesDBManager> mPlacesDBManagerProvider,
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {  
    // Each assert checks only when assertions are enabled at run time. Without them a null
    // provider is stored and fails later, at get().
    assert mPlacesDBManagerProvider != null;
    this.mPlacesDBManagerProvider = mPlacesDBManagerProvider;
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<FilterPlacePresenter> create(
      Provider<PlacesDBManager> mPlacesDBManagerProvider,
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {  
      return new FilterPlacePresenter_MembersInjector(mPlacesDBManagerProvider, mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(FilterPlacePresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigned on every call, so injecting the same presenter twice replaces both references with
    // fresh provider results.
    instance.mPlacesDBManager = mPlacesDBManagerProvider.get();
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }

}
