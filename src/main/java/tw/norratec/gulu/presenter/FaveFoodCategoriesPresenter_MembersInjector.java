/*
 * Fills FaveFoodCategoriesPresenter's mDBManager field from a Provider. It assigns the field
 * directly, so that field has to be visible to this class.
 */
package tw.norratec.gulu.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import tw.norratec.gulu.io.CategoryDBManager;

public final class FaveFoodCategoriesPresenter_MembersInjector implements MembersInjector<FaveFoodCategoriesPresenter> {
  private final Provider<CategoryDBManager> mDBManagerProvider;

  public FaveFoodCategoriesPresenter_MembersInjector(Provider<CategoryDBManager> mDBManagerProvider) {  
    // The assert checks only when assertions are enabled. Without them, a null provider fails
    // later at get().
    assert mDBManagerProvider != null;
    this.mDBManagerProvider = mDBManagerProvider;
  }

  public static MembersInjector<FaveFoodCategoriesPresenter> create(Provider<CategoryDBManager> mDBManagerProvider) {  
      return new FaveFoodCategoriesPresenter_MembersInjector(mDBManagerProvider);
  }

  @Override
  public void injectMembers(FaveFoodCategoriesPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Asks the provider again on each injection, so whether presenters share one manager depends
    // on that provider.
    instance.mDBManager = mDBManagerProvider.get();
  }

}
