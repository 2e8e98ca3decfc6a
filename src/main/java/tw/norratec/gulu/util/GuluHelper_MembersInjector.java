/*
 * Fills the five injected fields of GuluHelper from Dagger providers. create builds the injector,
 * and injectMembers then takes one value from each provider per call and assigns it directly to
 * the matching public field.
 */
package tw.norratec.gulu.util;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.io.CategoryDBManager;
import tw.norratec.gulu.io.PlacesDBManager;
import tw.norratec.gulu.io.PriceRangeDBManager;
import tw.norratec.gulu.io.RadiusDBManager;

public final class GuluHelper_MembersInjector implements MembersInjector<GuluHelper> {
  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;
  private final Provider<CategoryDBManager> mCategoryDBManagerProvider;
  private final Provider<PlacesDBManager> mPlacesDBManagerProvider;
  private final Provider<PriceRangeDBManager> mPriceRangeDBManagerProvider;
  private final Provider<RadiusDBManager> mRadiusDBManagerProvider;
  
  /**
   * The asserts run only when JVM assertions are enabled. Without them, a null provider fails
   * later, inside injectMembers.
   */
  public GuluHelper_MembersInjector(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider, 
      Provider<CategoryDBManager> mCategoryDBManagerProvider, 
      Provider<PlacesDBManager> mPlacesDBManagerProvider, 
      Provider<PriceRangeDBManager> mPriceRangeDBManagerProvider, 
      Provider<RadiusDBManager> mRadiusDBManagerProvider) {
    assert mSharePrefsHelperProvider != null;
    this.mSharePrefsHelperProvider = mSharePrefsHelperProvider;
    assert mCategoryDBManagerProvider != null;
    this.mCategoryDBManagerProvider = mCategoryDBManagerProvider;
    assert mPlacesDBManagerProvider != null;
    this.mPlacesDBManagerProvider = mPlacesDBManagerProvider;
    assert mPriceRangeDBManagerProvider != null;
    this.mPriceRangeDBManagerProvider = mPriceRangeDBManagerProvider;
    assert mRadiusDBManagerProvider != null;
    this.mRadiusDBManagerProvider = mRadiusDBManagerProvider;
  }

  public static MembersInjector<GuluHelper> create(
      Provider<SharePrefsHelper> mSharePrefsHelperProvider, 
      Provider<CategoryDBManager> mCategoryDBManagerProvider, 
      Provider<PlacesDBManager> mPlacesDBManagerProvider, 
      Provider<PriceRangeDBManager> mPriceRangeDBManagerProvider, 
      Provider<RadiusDBManager> mRadiusDBManagerProvider) {
      return new GuluHelper_MembersInjector(
          mSharePrefsHelperProvider, 
          mCategoryDBManagerProvider, 
          mPlacesDBManagerProvider, 
          mPriceRangeDBManagerProvider, 
          mRadiusDBManagerProvider);
  }

  /**
   * A null target throws before any field is touched. Whether each get() returns a shared or a new
   * object depends on how its provider is scoped.
   */
  @Override
  public void injectMembers(GuluHelper instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigned directly to the field, which is why the injected fields in GuluHelper cannot be
    // private.
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
    instance.mCategoryDBManager = mCategoryDBManagerProvider.get();
    instance.mPlacesDBManager = mPlacesDBManagerProvider.get();
    instance.mPriceRangeDBManager = mPriceRangeDBManagerProvider.get();
    instance.mRadiusDBManager = mRadiusDBManagerProvider.get();
  }
}
