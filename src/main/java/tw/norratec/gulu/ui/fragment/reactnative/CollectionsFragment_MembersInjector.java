/*
 * Fills the SharePrefsHelper field of a CollectionsFragment from a Dagger provider.
 * CollectionsFragment triggers this through the application component in initialProperties. Each
 * injectMembers call asks the provider for a value, so whether the instance is shared depends on
 * how the provider is bound.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.util.SharePrefsHelper;

public final class CollectionsFragment_MembersInjector implements MembersInjector<CollectionsFragment> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public CollectionsFragment_MembersInjector(Provider<SharePrefsHelper> mSharePrefsHelperProvider) {  
    // The null check runs only when Java assertions are enabled.
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  public static MembersInjector<CollectionsFragment> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {  
      return new CollectionsFragment_MembersInjector(mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(CollectionsFragment instance) {
    if (instance == null) {
      // Injecting into null fails fast instead of failing later at the field write.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
