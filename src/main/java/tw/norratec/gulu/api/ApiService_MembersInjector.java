/*
 * Dagger members injector that sets ApiService's public mSharePrefsHelper field from a provider;
 * the ApiService constructor triggers it through the application component.
 */
package tw.norratec.gulu.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class ApiService_MembersInjector implements MembersInjector<ApiService> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public ApiService_MembersInjector(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<ApiService> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new ApiService_MembersInjector(mSharePrefsHelperProvider);
  }
  @Override
  public void injectMembers(ApiService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on each injection, so whether instances share one helper depends on
    // the provider's scope.
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
