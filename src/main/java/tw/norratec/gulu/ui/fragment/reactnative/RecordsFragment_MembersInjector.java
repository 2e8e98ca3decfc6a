/*
 * Fills RecordsFragment's @Inject SharePrefsHelper field from a Provider, as a Dagger
 * MembersInjector.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class RecordsFragment_MembersInjector implements MembersInjector<RecordsFragment> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public RecordsFragment_MembersInjector(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    // The assert runs only when assertions are enabled; otherwise a null provider fails later, in
    // injectMembers.
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<RecordsFragment> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new RecordsFragment_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(RecordsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on every injection, so whether instances are shared depends on the provider's
    // binding.
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
