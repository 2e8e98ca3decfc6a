/*
 * Declares the application-wide injection graph that is built from ApplicationModule. Each inject
 * method takes an object the caller has already created and fills its injected fields from the
 * graph. Presenters, helpers and fragments are therefore constructed normally and then passed in.
 * The two getters expose the qualified application Context and the Application to code that holds
 * the component.
 */
package tw.norratec.gulu.injection.component;

import android.app.Application;
import android.content.Context;

import dagger.Component;

import javax.inject.Singleton;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.api.ApiService;
import tw.norratec.gulu.contract.presenter.BaseUserPresenter;
import tw.norratec.gulu.injection.annotation.ApplicationContext;
import tw.norratec.gulu.injection.module.ApplicationModule;
import tw.norratec.gulu.presenter.ActivitiesPresenter;
import tw.norratec.gulu.presenter.BindSocialAccountPresenter;
import tw.norratec.gulu.presenter.BindingTutorialPresenter;
import tw.norratec.gulu.presenter.FaveFoodCategoriesPresenter;
import tw.norratec.gulu.presenter.FilterPickLocationPresenter;
import tw.norratec.gulu.presenter.FilterPlacePresenter;
import tw.norratec.gulu.presenter.FollowingSuggestsPresenter;
import tw.norratec.gulu.presenter.InitialPresenter;
import tw.norratec.gulu.presenter.LoginPresenter;
import tw.norratec.gulu.presenter.ProfileDetailPresenter;
import tw.norratec.gulu.presenter.ProfileSettingPresenter;
import tw.norratec.gulu.presenter.RecommendShopPresenter;
import tw.norratec.gulu.presenter.SearchNearbyPresenter;
import tw.norratec.gulu.presenter.SearchPresenter;
import tw.norratec.gulu.presenter.ShopRecordPresenter;
import tw.norratec.gulu.presenter.UsersPresenter;
import tw.norratec.gulu.reactnative.RNManager;
import tw.norratec.gulu.reactnative.RNVoteManager;
import tw.norratec.gulu.ui.fragment.reactnative.CollectionsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.RecordsFragment;
import tw.norratec.gulu.util.GuluHelper;
import tw.norratec.gulu.util.SNSHelper;

@Singleton
@Component(modules = {ApplicationModule.class})
public interface ApplicationComponent {

    // The implementation leaves GuluApplication untouched, so this call fills no fields.
    void inject(GuluApplication application);

    // Activity Presenters
    void inject(ActivitiesPresenter presenter);
    // Each inject method fills only the @Inject members of the declared parameter type, so every
    // new injectable class needs its own method here.
    void inject(SearchPresenter presenter);
    void inject(SearchNearbyPresenter presenter);
    void inject(InitialPresenter presenter);
    void inject(RecommendShopPresenter presenter);
    void inject(FilterPlacePresenter presenter);
    void inject(ProfileSettingPresenter presenter);
    void inject(FaveFoodCategoriesPresenter presenter);
    void inject(ProfileDetailPresenter presenter);
    void inject(UsersPresenter presenter);
    void inject(LoginPresenter presenter);
    void inject(BindingTutorialPresenter presenter);
    void inject(GuluHelper guluHelper);
    void inject(ApiService service);
    void inject(BindSocialAccountPresenter presenter);
    // Injection follows the declared parameter type. A subclass passed here gets only the fields
    // declared in BaseUserPresenter and its supertypes, not the fields of the subclass.
    void inject(BaseUserPresenter presenter);
    void inject(FollowingSuggestsPresenter presenter);
    void inject(FilterPickLocationPresenter presenter);

    // Fragment Presenter
    void inject(RecordsFragment fragment);
    void inject(ShopRecordPresenter presenter);
    void inject(SNSHelper presenter);

    // React Native
    void inject(RNManager rnManager);
    void inject(RNVoteManager rnVoteManager);
    void inject(CollectionsFragment fragment);

    // Application

    @ApplicationContext
    Context getContext();

    // Exposes the Application instance supplied by ApplicationModule.
    Application getApplication();
}
