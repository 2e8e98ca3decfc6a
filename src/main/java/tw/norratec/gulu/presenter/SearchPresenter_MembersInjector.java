/*
 * Fills a SearchPresenter's mHistorySearchDBManager field from the Provider passed in at
 * construction. The static create method only calls that constructor. Each injectMembers call asks
 * the provider again, so whether presenters share one manager depends on that provider.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.io.HistorySearchDBManager;

public final class SearchPresenter_MembersInjector implements MembersInjector<SearchPresenter> {
  private final Provider<HistorySearchDBManager> mHistorySearchDBManagerProvider;

  public SearchPresenter_MembersInjector(
      Provider<HistorySearchDBManager> mHistorySearchDBManagerProvider) {
    // This check runs only when JVM assertions are enabled. Otherwise a null provider first fails
    // inside injectMembers.
    assert mHistorySearchDBManagerProvider != null;
    this.mHistorySearchDBManagerProvider = mHistorySearchDBManagerProvider;
  }

  public static MembersInjector<SearchPresenter> create(
      Provider<HistorySearchDBManager> mHistorySearchDBManagerProvider) {
    return new SearchPresenter_MembersInjector(mHistorySearchDBManagerProvider);
  }

  @Override
  public void injectMembers(SearchPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mHistorySearchDBManager = mHistorySearchDBManagerProvider.get();
  }
}
