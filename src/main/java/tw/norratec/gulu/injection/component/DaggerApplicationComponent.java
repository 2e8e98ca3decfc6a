/*
 * Implements ApplicationComponent. It wires providers for shared preferences, the app Context, the
 * Application, SharePrefsHelper, DBHelper and five database managers, then prepares one
 * MembersInjector per injectable type. All wiring happens once in initialize, which runs from the
 * private constructor that only Builder.build reaches. After that, every inject call just forwards
 * its argument to the prepared injector. SharePrefsHelper, DBHelper and the managers are wrapped
 * in DoubleCheck, so each is created on first use and then shared by every injected object. The
 * three module-backed providers are not wrapped, so each get() calls the module again.
 */
package tw.norratec.gulu.injection.component;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.api.ApiService;
import tw.norratec.gulu.api.ApiService_MembersInjector;
import tw.norratec.gulu.contract.presenter.BaseUserPresenter;
import tw.norratec.gulu.contract.presenter.BaseUserPresenter_MembersInjector;
import tw.norratec.gulu.injection.module.ApplicationModule;
import tw.norratec.gulu.injection.module.ApplicationModule_ProvideApplicationFactory;
import tw.norratec.gulu.injection.module.ApplicationModule_ProvideContextFactory;
import tw.norratec.gulu.injection.module.ApplicationModule_ProvideSharedPrefsFactory;
import tw.norratec.gulu.io.CategoryDBManager;
import tw.norratec.gulu.io.CategoryDBManager_Factory;
import tw.norratec.gulu.io.DBHelper;
import tw.norratec.gulu.io.DBHelper_Factory;
import tw.norratec.gulu.io.HistorySearchDBManager;
import tw.norratec.gulu.io.HistorySearchDBManager_Factory;
import tw.norratec.gulu.io.PlacesDBManager;
import tw.norratec.gulu.io.PlacesDBManager_Factory;
import tw.norratec.gulu.io.PriceRangeDBManager;
import tw.norratec.gulu.io.PriceRangeDBManager_Factory;
import tw.norratec.gulu.io.RadiusDBManager;
import tw.norratec.gulu.io.RadiusDBManager_Factory;
import tw.norratec.gulu.presenter.ActivitiesPresenter;
import tw.norratec.gulu.presenter.ActivitiesPresenter_MembersInjector;
import tw.norratec.gulu.presenter.BindSocialAccountPresenter;
import tw.norratec.gulu.presenter.BindSocialAccountPresenter_MembersInjector;
import tw.norratec.gulu.presenter.BindingTutorialPresenter;
import tw.norratec.gulu.presenter.BindingTutorialPresenter_MembersInjector;
import tw.norratec.gulu.presenter.FaveFoodCategoriesPresenter;
import tw.norratec.gulu.presenter.FaveFoodCategoriesPresenter_MembersInjector;
import tw.norratec.gulu.presenter.FilterPickLocationPresenter;
import tw.norratec.gulu.presenter.FilterPickLocationPresenter_MembersInjector;
import tw.norratec.gulu.presenter.FilterPlacePresenter;
import tw.norratec.gulu.presenter.FilterPlacePresenter_MembersInjector;
import tw.norratec.gulu.presenter.FollowingSuggestsPresenter;
import tw.norratec.gulu.presenter.FollowingSuggestsPresenter_MembersInjector;
import tw.norratec.gulu.presenter.InitialPresenter;
import tw.norratec.gulu.presenter.InitialPresenter_MembersInjector;
import tw.norratec.gulu.presenter.LoginPresenter;
import tw.norratec.gulu.presenter.LoginPresenter_MembersInjector;
import tw.norratec.gulu.presenter.ProfileDetailPresenter;
import tw.norratec.gulu.presenter.ProfileDetailPresenter_MembersInjector;
import tw.norratec.gulu.presenter.ProfileSettingPresenter;
import tw.norratec.gulu.presenter.ProfileSettingPresenter_MembersInjector;
import tw.norratec.gulu.presenter.RecommendShopPresenter;
import tw.norratec.gulu.presenter.RecommendShopPresenter_MembersInjector;
import tw.norratec.gulu.presenter.SearchNearbyPresenter;
import tw.norratec.gulu.presenter.SearchNearbyPresenter_MembersInjector;
import tw.norratec.gulu.presenter.SearchPresenter;
import tw.norratec.gulu.presenter.SearchPresenter_MembersInjector;
import tw.norratec.gulu.presenter.ShopRecordPresenter;
import tw.norratec.gulu.presenter.ShopRecordPresenter_MembersInjector;
import tw.norratec.gulu.presenter.UsersPresenter;
import tw.norratec.gulu.presenter.UsersPresenter_MembersInjector;
import tw.norratec.gulu.reactnative.RNManager;
import tw.norratec.gulu.reactnative.RNManager_MembersInjector;
import tw.norratec.gulu.reactnative.RNVoteManager;
import tw.norratec.gulu.reactnative.RNVoteManager_MembersInjector;
import tw.norratec.gulu.ui.fragment.reactnative.CollectionsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.CollectionsFragment_MembersInjector;
import tw.norratec.gulu.ui.fragment.reactnative.RecordsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.RecordsFragment_MembersInjector;
import tw.norratec.gulu.util.GuluHelper;
import tw.norratec.gulu.util.GuluHelper_MembersInjector;
import tw.norratec.gulu.util.SNSHelper;
import tw.norratec.gulu.util.SNSHelper_MembersInjector;
import tw.norratec.gulu.util.SharePrefsHelper;
import tw.norratec.gulu.util.SharePrefsHelper_Factory;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Unscoped, so each get() asks the module for SharedPreferences again. Only SharePrefsHelper,
   * which is built from it once, is cached.
   */
  private Provider<SharedPreferences> provideSharedPrefsProvider;

  /**
   * Cached by DoubleCheck, so every presenter, helper and fragment injected with SharePrefsHelper
   * receives the same instance.
   */
  private Provider<SharePrefsHelper> sharePrefsHelperProvider;

  /**
   * Injector used by inject(ActivitiesPresenter). Like every injector field, it is assigned once
   * in initialize and never replaced.
   */
  private MembersInjector<ActivitiesPresenter> activitiesPresenterMembersInjector;

  /**
   * A single cached DBHelper shared by all five database managers.
   */
  private Provider<DBHelper> dBHelperProvider;

  /**
   * Unscoped Context provider from the module. It feeds the database factories and also backs
   * getContext.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Shared by SearchPresenter and SearchNearbyPresenter, so both work with the same history
   * manager instance.
   */
  private Provider<HistorySearchDBManager> historySearchDBManagerProvider;

  private MembersInjector<SearchPresenter> searchPresenterMembersInjector;

  private Provider<PlacesDBManager> placesDBManagerProvider;

  private MembersInjector<SearchNearbyPresenter> searchNearbyPresenterMembersInjector;

  private Provider<CategoryDBManager> categoryDBManagerProvider;

  private Provider<PriceRangeDBManager> priceRangeDBManagerProvider;

  private Provider<RadiusDBManager> radiusDBManagerProvider;

  private MembersInjector<InitialPresenter> initialPresenterMembersInjector;

  private MembersInjector<RecommendShopPresenter> recommendShopPresenterMembersInjector;

  private MembersInjector<FilterPlacePresenter> filterPlacePresenterMembersInjector;

  private MembersInjector<ProfileSettingPresenter> profileSettingPresenterMembersInjector;

  private MembersInjector<FaveFoodCategoriesPresenter> faveFoodCategoriesPresenterMembersInjector;

  private MembersInjector<ProfileDetailPresenter> profileDetailPresenterMembersInjector;

  private MembersInjector<UsersPresenter> usersPresenterMembersInjector;

  private MembersInjector<LoginPresenter> loginPresenterMembersInjector;

  private MembersInjector<BindingTutorialPresenter> bindingTutorialPresenterMembersInjector;

  private MembersInjector<GuluHelper> guluHelperMembersInjector;

  private MembersInjector<ApiService> apiServiceMembersInjector;

  private MembersInjector<BindSocialAccountPresenter> bindSocialAccountPresenterMembersInjector;

  private MembersInjector<BaseUserPresenter> baseUserPresenterMembersInjector;

  private MembersInjector<FollowingSuggestsPresenter> followingSuggestsPresenterMembersInjector;

  private MembersInjector<FilterPickLocationPresenter> filterPickLocationPresenterMembersInjector;

  private MembersInjector<RecordsFragment> recordsFragmentMembersInjector;

  private MembersInjector<ShopRecordPresenter> shopRecordPresenterMembersInjector;

  private MembersInjector<SNSHelper> sNSHelperMembersInjector;

  private MembersInjector<RNManager> rNManagerMembersInjector;

  private MembersInjector<RNVoteManager> rNVoteManagerMembersInjector;

  private MembersInjector<CollectionsFragment> collectionsFragmentMembersInjector;

  /**
   * Unscoped provider of the module's Application, read only by getApplication.
   */
  private Provider<Application> provideApplicationProvider;

  private DaggerApplicationComponent(Builder builder) {
    // Checked only when assertions are enabled. build always passes itself, so the argument is
    // never null here.
    assert builder != null;
    initialize(builder);
  }

  /**
   * The Builder constructor is private, so this method followed by build() is the only way to
   * obtain a component.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fields are assigned in dependency order. Each factory captures the provider object it is
   * handed, so a provider must be assigned before any later factory receives it; otherwise that
   * factory would hold null and fail on first use.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.provideSharedPrefsProvider =
        ApplicationModule_ProvideSharedPrefsFactory.create(builder.applicationModule);

    // The first get() builds SharePrefsHelper from the SharedPreferences provider, and every later
    // get() returns that same object.
    this.sharePrefsHelperProvider =
        DoubleCheck.provider(SharePrefsHelper_Factory.create(provideSharedPrefsProvider));

    this.activitiesPresenterMembersInjector =
        ActivitiesPresenter_MembersInjector.create(sharePrefsHelperProvider);

    // Assigned before dBHelperProvider because the DBHelper factory and every database manager
    // factory receive it.
    this.provideContextProvider =
        ApplicationModule_ProvideContextFactory.create(builder.applicationModule);

    // Uses a no-op members injector because DBHelper has nothing to fill after construction; its
    // Context arrives through the constructor factory instead.
    this.dBHelperProvider =
        DoubleCheck.provider(
            DBHelper_Factory.create(MembersInjectors.<DBHelper>noOp(), provideContextProvider));

    // Both arguments were assigned just above. The history manager gets the Context and the shared
    // DBHelper, and the places manager below receives the same DBHelper object.
    this.historySearchDBManagerProvider =
        DoubleCheck.provider(
            HistorySearchDBManager_Factory.create(provideContextProvider, dBHelperProvider));

    this.searchPresenterMembersInjector =
        SearchPresenter_MembersInjector.create(historySearchDBManagerProvider);

    this.placesDBManagerProvider =
        DoubleCheck.provider(
            PlacesDBManager_Factory.create(provideContextProvider, dBHelperProvider));

    // All three providers passed here were assigned earlier: history manager, SharePrefsHelper and
    // places manager.
    this.searchNearbyPresenterMembersInjector =
        SearchNearbyPresenter_MembersInjector.create(
            historySearchDBManagerProvider, sharePrefsHelperProvider, placesDBManagerProvider);

    // The category, price-range and radius managers follow the places pattern. Each is cached and
    // built from the Context and the shared DBHelper.
    this.categoryDBManagerProvider =
        DoubleCheck.provider(
            CategoryDBManager_Factory.create(provideContextProvider, dBHelperProvider));

    this.priceRangeDBManagerProvider =
        DoubleCheck.provider(
            PriceRangeDBManager_Factory.create(provideContextProvider, dBHelperProvider));

    this.radiusDBManagerProvider =
        DoubleCheck.provider(
            RadiusDBManager_Factory.create(provideContextProvider, dBHelperProvider));

    // InitialPresenter and RecommendShopPresenter receive the same five cached dependencies, so
    // both see identical manager and SharePrefsHelper instances.
    this.initialPresenterMembersInjector =
        InitialPresenter_MembersInjector.create(
            categoryDBManagerProvider,
            placesDBManagerProvider,
            priceRangeDBManagerProvider,
            radiusDBManagerProvider,
            sharePrefsHelperProvider);

    this.recommendShopPresenterMembersInjector =
        RecommendShopPresenter_MembersInjector.create(
            categoryDBManagerProvider,
            placesDBManagerProvider,
            priceRangeDBManagerProvider,
            radiusDBManagerProvider,
            sharePrefsHelperProvider);

    // Needs only the places manager and SharePrefsHelper, both already cached singletons.
    this.filterPlacePresenterMembersInjector =
        FilterPlacePresenter_MembersInjector.create(
            placesDBManagerProvider, sharePrefsHelperProvider);

    this.profileSettingPresenterMembersInjector =
        ProfileSettingPresenter_MembersInjector.create(sharePrefsHelperProvider);

    // Takes only the category manager, so it shares category data with the other holders of that
    // manager.
    this.faveFoodCategoriesPresenterMembersInjector =
        FaveFoodCategoriesPresenter_MembersInjector.create(categoryDBManagerProvider);

    this.profileDetailPresenterMembersInjector =
        ProfileDetailPresenter_MembersInjector.create(sharePrefsHelperProvider);

    this.usersPresenterMembersInjector =
        UsersPresenter_MembersInjector.create(sharePrefsHelperProvider);

    this.loginPresenterMembersInjector =
        LoginPresenter_MembersInjector.create(sharePrefsHelperProvider);

    this.bindingTutorialPresenterMembersInjector =
        BindingTutorialPresenter_MembersInjector.create(sharePrefsHelperProvider);

    // GuluHelper receives the same five singletons as the filter presenters, in the argument order
    // its own injector expects.
    this.guluHelperMembersInjector =
        GuluHelper_MembersInjector.create(
            sharePrefsHelperProvider,
            categoryDBManagerProvider,
            placesDBManagerProvider,
            priceRangeDBManagerProvider,
            radiusDBManagerProvider);

    // From here on, each injector takes only SharePrefsHelper, so all those types share its one
    // cached instance.
    this.apiServiceMembersInjector =
        ApiService_MembersInjector.create(sharePrefsHelperProvider);

    this.bindSocialAccountPresenterMembersInjector =
        BindSocialAccountPresenter_MembersInjector.create(sharePrefsHelperProvider);

    this.baseUserPresenterMembersInjector =
        BaseUserPresenter_MembersInjector.create(sharePrefsHelperProvider);

    this.followingSuggestsPresenterMembersInjector =
        FollowingSuggestsPresenter_MembersInjector.create(sharePrefsHelperProvider);

    this.filterPickLocationPresenterMembersInjector =
        FilterPickLocationPresenter_MembersInjector.create(sharePrefsHelperProvider);

    this.recordsFragmentMembersInjector =
        RecordsFragment_MembersInjector.create(sharePrefsHelperProvider);

    this.shopRecordPresenterMembersInjector =
        ShopRecordPresenter_MembersInjector.create(sharePrefsHelperProvider);

    this.sNSHelperMembersInjector = SNSHelper_MembersInjector.create(sharePrefsHelperProvider);

    this.rNManagerMembersInjector = RNManager_MembersInjector.create(sharePrefsHelperProvider);

    this.rNVoteManagerMembersInjector =
        RNVoteManager_MembersInjector.create(sharePrefsHelperProvider);

    this.collectionsFragmentMembersInjector =
        CollectionsFragment_MembersInjector.create(sharePrefsHelperProvider);

    // Assigned last because no injector depends on it; getApplication is its only reader.
    this.provideApplicationProvider =
        ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule);
  }

  @Override
  public void inject(GuluApplication application) {
    // The no-op injector leaves the application's fields unchanged.
    MembersInjectors.<GuluApplication>noOp().injectMembers(application);
  }

  @Override
  public void inject(ActivitiesPresenter presenter) {
    // Like every inject method here, this forwards to an injector prepared in initialize. No
    // providers are created at call time, and cached ones build their instance only on their first
    // get().
    activitiesPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(SearchPresenter presenter) {
    searchPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(SearchNearbyPresenter presenter) {
    searchNearbyPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(InitialPresenter presenter) {
    initialPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(RecommendShopPresenter presenter) {
    recommendShopPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(FilterPlacePresenter presenter) {
    filterPlacePresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(ProfileSettingPresenter presenter) {
    profileSettingPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(FaveFoodCategoriesPresenter presenter) {
    faveFoodCategoriesPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(ProfileDetailPresenter presenter) {
    profileDetailPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(UsersPresenter presenter) {
    usersPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(LoginPresenter presenter) {
    loginPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(BindingTutorialPresenter presenter) {
    bindingTutorialPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(GuluHelper guluHelper) {
    guluHelperMembersInjector.injectMembers(guluHelper);
  }

  @Override
  public void inject(ApiService service) {
    apiServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(BindSocialAccountPresenter presenter) {
    bindSocialAccountPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(BaseUserPresenter presenter) {
    // Fills only BaseUserPresenter's own SharePrefsHelper field, whatever subclass is passed in.
    baseUserPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(FollowingSuggestsPresenter presenter) {
    followingSuggestsPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(FilterPickLocationPresenter presenter) {
    filterPickLocationPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(RecordsFragment fragment) {
    // Fragments are filled the same way as presenters and receive the shared SharePrefsHelper.
    recordsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ShopRecordPresenter presenter) {
    shopRecordPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(SNSHelper presenter) {
    sNSHelperMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(RNManager rnManager) {
    rNManagerMembersInjector.injectMembers(rnManager);
  }

  @Override
  public void inject(RNVoteManager rnVoteManager) {
    rNVoteManagerMembersInjector.injectMembers(rnVoteManager);
  }

  @Override
  public void inject(CollectionsFragment fragment) {
    // Gives the collections fragment the same SharePrefsHelper instance as RecordsFragment.
    collectionsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public Context getContext() {
    // Calls through to the module on each access, since the Context provider is not cached.
    return provideContextProvider.get();
  }

  @Override
  public Application getApplication() {
    // Also unscoped, so the module method runs again on each call.
    return provideApplicationProvider.get();
  }

  /**
   * Collects the one required module. build refuses to create a component without it.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {}

    public ApplicationComponent build() {
      // Fails fast with an IllegalStateException when applicationModule(...) was never called,
      // before any provider is wired.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      // Each build creates a fresh graph with its own cached instances, so two components would
      // not share SharePrefsHelper or DBHelper.
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // Rejects a null module at once with a NullPointerException, so build's check only catches
      // the case where this setter was never called.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
