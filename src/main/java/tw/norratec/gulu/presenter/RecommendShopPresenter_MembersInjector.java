/*
 * Dagger MembersInjector for RecommendShopPresenter: it holds one Provider for each of the
 * presenter's five injected fields, and injectMembers assigns each field a value from its
 * provider. create is a static factory that does the same as the constructor.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.io.CategoryDBManager;
import tw.norratec.gulu.io.PlacesDBManager;
import tw.norratec.gulu.io.PriceRangeDBManager;
import tw.norratec.gulu.io.RadiusDBManager;
import tw.norratec.gulu.util.SharePrefsHelper;

@SuppressWarnings("unchecked")
public final class RecommendShopPresenter_MembersInjector
    implements MembersInjector<RecommendShopPresenter> {
  private final Provider<CategoryDBManager> mCategoryDBManagerProvider;

  private final Provider<PlacesDBManager> mPlacesDBManagerProvider;

  private final Provider<PriceRangeDBManager> mPriceRangeDBManagerProvider;

  private final Provider<RadiusDBManager> mRadiusDBManagerProvider;

  private final Provider<SharePrefsHelper> mSharePrefsHelperProvider;

  public RecommendShopPresenter_MembersInjector(
      Provider<CategoryDBManager> mCategoryDBManagerProvider,
      Provider<PlacesDBManager> mPlacesDBManagerProvider,
      Provider<PriceRangeDBManager> mPriceRangeDBManagerProvider,
      Provider<RadiusDBManager> mRadiusDBManagerProvider,
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null provider is stored
    // and fails with a NullPointerException at the first injectMembers.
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

  public static MembersInjector<RecommendShopPresenter> create(
      Provider<CategoryDBManager> mCategoryDBManagerProvider,
      Provider<PlacesDBManager> mPlacesDBManagerProvider,
      Provider<PriceRangeDBManager> mPriceRangeDBManagerProvider,
      Provider<RadiusDBManager> mRadiusDBManagerProvider,
      Provider<SharePrefsHelper> mSharePrefsHelperProvider) {
    return new RecommendShopPresenter_MembersInjector(
        mCategoryDBManagerProvider,
        mPlacesDBManagerProvider,
        mPriceRangeDBManagerProvider,
        mRadiusDBManagerProvider,
        mSharePrefsHelperProvider);
  }

  @Override
  public void injectMembers(RecommendShopPresenter instance) {
    // The null check comes before any field is touched, so a failed call leaves nothing
    // half-assigned.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() may return a new or a shared instance, depending on the provider's scope. The
    // presenter uses these fields in start and later methods, so injection must finish before
    // then.
    instance.mCategoryDBManager = mCategoryDBManagerProvider.get();
    instance.mPlacesDBManager = mPlacesDBManagerProvider.get();
    instance.mPriceRangeDBManager = mPriceRangeDBManagerProvider.get();
    instance.mRadiusDBManager = mRadiusDBManagerProvider.get();
    instance.mSharePrefsHelper = mSharePrefsHelperProvider.get();
  }
}
