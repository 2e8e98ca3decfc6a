/*
 * Dagger members injector for InitialPresenter. It keeps one Provider for each of the five
 * injected fields, the four DB managers and SharePrefsHelper, and in injectMembers assigns each
 * provider's get() result to the matching public field of the presenter. create is a static
 * factory with the same parameter order as the constructor.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.io.CategoryDBManager;
import tw.norratec.gulu.io.PlacesDBManager;
import tw.norratec.gulu.io.PriceRangeDBManager;
import tw.norratec.gulu.io.RadiusDBManager;
import tw.norratec.gulu.util.SharePrefsHelper;

public final class InitialPresenter_MembersInjector implements MembersInjector<InitialPresenter> {
  private final Provider<CategoryDBManager> mCategoryDBManagerProvider;

  private final Provider<PlacesDBManager> mPlacesDBManagerProvider;

  private final Provider<PriceRangeDBManager> mPriceRangeDBManagerProvider;

  private final Provider<RadiusDBManager> mRadiusDBManagerProvider;

  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public InitialPresenter_MembersInjector(
      Provider<CategoryDBManager> mCategoryDBManagerProvider, 
      Provider<PlacesDBManager> mPlacesDBManagerProvider, 
      Provider<PriceRangeDBManager> mPriceRangeDBManagerProvider, 
      Provider<RadiusDBManager> mRadiusDBManagerProvider, 
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {  
    // These Java assert checks run only when assertions are enabled; otherwise a null provider is
    // stored and fails later when injectMembers calls get().
    assert mCategoryDBManagerProvider != null;
    this.mCategoryDBManagerProvider = mCategoryDBManagerProvider;
    assert mPlacesDBManagerProvider != null;
    this.mPlacesDBManagerProvider = mPlacesDBManagerProvider;
    assert mPriceRangeDBManagerProvider != null;
    this.mPriceRangeDBManagerProvider = mPriceRangeDBManagerProvider;
    assert mRadiusDBManagerProvider != null;
    this.mRadiusDBManagerProvider = mRadiusDBManagerProvider;
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
  }

  /**
   * Callers must pass the providers in the same order as the constructor, since several share the
   * same generic shape and a swap would not type-check only where the types differ.
   */
  public static MembersInjector<InitialPresenter> create(
      Provider<CategoryDBManager> mCategoryDBManagerProvider, 
      Provider<PlacesDBManager> mPlacesDBManagerProvider, 
      Provider<PriceRangeDBManager> mPriceRangeDBManagerProvider, 
      Provider<RadiusDBManager> mRadiusDBManagerProvider, 
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {  
      return new InitialPresenter_MembersInjector(
          mCategoryDBManagerProvider, 
          mPlacesDBManagerProvider, 
          mPriceRangeDBManagerProvider, 
          mRadiusDBManagerProvider, 
          mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(InitialPresenter instance) {
    // A null target is rejected with an exception instead of being skipped silently.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes a new get() from its provider, so whether instances are shared depends on
    // how the component binds them.
    instance.mCategoryDBManager = mCategoryDBManagerProvider.get();
    instance.mPlacesDBManager = mPlacesDBManagerProvider.get();
    instance.mPriceRangeDBManager = mPriceRangeDBManagerProvider.get();
    instance.mRadiusDBManager = mRadiusDBManagerProvider.get();
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }

}
