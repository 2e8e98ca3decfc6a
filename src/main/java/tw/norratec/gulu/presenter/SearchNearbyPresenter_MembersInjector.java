/*
 * Sets the three public injected fields of SearchNearbyPresenter from providers supplied when the
 * injector is created.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.io.HistorySearchDBManager;
import tw.norratec.gulu.io.PlacesDBManager;
import tw.norratec.gulu.util.SharePrefsHelper;

public final class SearchNearbyPresenter_MembersInjector
    implements MembersInjector<SearchNearbyPresenter> {
  private final Provider<HistorySearchDBManager> mHistorySearchDBManagerProvider;
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;
  private final Provider<PlacesDBManager> mPlacesDBManagerProvider;

  public SearchNearbyPresenter_MembersInjector(
      Provider<HistorySearchDBManager> mHistorySearchDBManagerProvider,
      Provider<SharePrefsHelper> mSharePrefsHelperProvider,
      Provider<PlacesDBManager> mPlacesDBManagerProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null provider surfaces
    // later, as a NullPointerException inside injectMembers.
    assert mHistorySearchDBManagerProvider != null;
    this.mHistorySearchDBManagerProvider = mHistorySearchDBManagerProvider;
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
    assert mPlacesDBManagerProvider != null;
    this.mPlacesDBManagerProvider = mPlacesDBManagerProvider;
  }

  public static MembersInjector<SearchNearbyPresenter> create(
      Provider<HistorySearchDBManager> mHistorySearchDBManagerProvider,
      Provider<SharePrefsHelper> mSharePrefsHelperProvider,
      Provider<PlacesDBManager> mPlacesDBManagerProvider) {
    return new SearchNearbyPresenter_MembersInjector(
        mHistorySearchDBManagerProvider, mSharePrefsHelperProvider, mPlacesDBManagerProvider);
  }

  /**
   * Each call takes a value from each provider; whether that value is a shared instance depends on
   * the provider's scope. A null presenter throws NullPointerException before any field is set.
   */
  @Override
  public void injectMembers(SearchNearbyPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mHistorySearchDBManager = mHistorySearchDBManagerProvider.get();
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
    instance.mPlacesDBManager = mPlacesDBManagerProvider.get();
  }
}
