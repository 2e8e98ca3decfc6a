/*
 * Loads a paged list of users for one of the UserType kinds chosen at construction and shows each
 * page on a weakly held view. The kinds are my own or another user's followers and following, a
 * shop's users, and users who liked a record or an activity. start resets to page 1 and marks an
 * initial load, and loadMore raises the page; both call loadUsers, which dispatches on mType to
 * the matching API service with a new UsersCallback. The callback holds the presenter weakly,
 * clears isLoading, and either replaces the list or appends to it, picking an empty-list message
 * for each kind. The constructor ends with Dagger injection, which fills mSharePrefsHelper for
 * getMeId.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.me.MeApi;
import tw.norratec.gulu.api.me.MeApiService;
import tw.norratec.gulu.api.records.RecordApi;
import tw.norratec.gulu.api.records.RecordApiService;
import tw.norratec.gulu.api.shops.ShopApi;
import tw.norratec.gulu.api.shops.ShopApiService;
import tw.norratec.gulu.api.users.UserApi;
import tw.norratec.gulu.api.users.UserApiService;
import tw.norratec.gulu.contract.view.IUsersView;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.SharePrefsHelper;

public class UsersPresenter extends BaseUsersPresenter {

    /**
     * type must be a UserType raw value from 0 to 6. id is the user, shop or record id for that
     * kind; for the record-like, activity-like and shop kinds it must parse as an integer, because
     * loadUsers passes it through Integer.valueOf.
     */
    public UsersPresenter(Context context, IUsersView usersView, int type, @Nullable String id) {
        super(context);
        mMeApiService = new MeApiService(context);
        mMeApi = mMeApiService.create(MeApi.class);
        mShopApiService = new ShopApiService(context);
        mShopApi = mShopApiService.create(ShopApi.class);
        mRecordApiService = new RecordApiService(context);
        mRecordApi = mRecordApiService.create(RecordApi.class);
        mUserApiService = new UserApiService(context);
        mUserApi = mUserApiService.create(UserApi.class);
        mResourcesService = ResourcesService.getInstance(context);
        mContext = context;
        mView = new WeakReference<>(usersView);
        // getTypeByRawValue returns null when no kind matches, for example for 7.
        mType = UserType.getTypeByRawValue(type);
        this.id = id;
        ((GuluApplication) context.getApplicationContext()).getApplicationComponent().inject(this);
    }

    @Override
    public void start() {
        if (!isLoading) {
            mCurrentPage = 1;
            // Setting this makes the next result replace the list instead of appending, so
            // reloadData and refreshData, which both only call start, act as a fresh first load.
            isInitLoading = true;
            loadUsers();
        }
    }

    @Override
    public void reloadData() {
        start();
    }

    @Override
    public boolean isViewPresent() {
        return mView.get() != null;
    }

    @Override
    public void refreshData() {
        start();
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            if (isViewPresent()) {
                mView.get().showLoadMoreProgress(mResourcesService.getString(R.string.load_more));
            }
            // The page is raised before the request; onFailure lowers it again.
            mCurrentPage++;
            loadUsers();
        }
    }

    public UserType getType() {
        return mType;
    }

    /**
     * shopUsers has no case here, so it gets null. The follow titles are fixed text, and the like
     * titles come from string resources.
     */
    public String getToolbarTitle() {
        String title = null;
        switch (mType) {
            case meFollowing:
            case userFollowing:
                title = "追蹤中";
                break;
            case meFollowers:
            case userFollowers:
                title = "粉絲";
                break;
            case activityLikeUsers:
                title = mResourcesService.getString(R.string.activity_likes);
                break;
            case recordLikeUsers:
                title = mResourcesService.getString(R.string.record_likes);
                break;
        }
        return title;
    }

    @Override
    protected IUsersView getDelegateView() {
        return mView.get();
    }

    private void loadUsers() {
        // Set before dispatch so that start and loadMore ignore calls until a callback clears it.
        isLoading = true;
        switch (mType) {
            // Record likes and activity likes both go to the same record-likes endpoint, with id
            // parsed as an integer.
            case recordLikeUsers:
            case activityLikeUsers:
                mRecordApiService.loadRecordLikes(mRecordApi.getRecordLikes(Integer.valueOf(id),
                        mCurrentPage), new UsersCallback(this));
                break;
            case meFollowers:
                mMeApiService.loadMeFollowers(mMeApi.getMeFollowers(mCurrentPage),
                        new UsersCallback(this));
                break;
            case meFollowing:
                mMeApiService.loadMeFollowing(mMeApi.getMeFollowing(mCurrentPage),
                        new UsersCallback(this));
                break;
            case userFollowers:
                mUserApiService.loadUserFollowers(mUserApi.getUserFollowers(id, mCurrentPage),
                        new UsersCallback(this));
                break;
            case userFollowing:
                mUserApiService.loadUserFollowing(mUserApi.getUserFollowing(id, mCurrentPage),
                        new UsersCallback(this));
                break;
            case shopUsers:
                mShopApiService.loadShopUsers(mShopApi.getShopUsers(Integer.valueOf(id), mCurrentPage),
                        new UsersCallback(this));
                break;
            
        }
    }

    /**
     * Returns the stored id of the signed-in user, or an empty string when none is stored; it
     * relies on injection having filled mSharePrefsHelper.
     */
    public String getMeId() {
        return mSharePrefsHelper.get(Configs.GULU_ME_ID, "");
    }

    @Override
    public void destroy() {
        // Cancels on all four services, since loadUsers may have sent its request through any of
        // them, depending on mType.
        mMeApiService.cancelAllRequests();
        mShopApiService.cancelAllRequests();
        mUserApiService.cancelAllRequests();
        mRecordApiService.cancelAllRequests();
    }

    /**
     * Static, holding a weak reference, so a pending request does not keep the presenter alive.
     */
    private static class UsersCallback implements CallBack<List<User>> {

        private WeakReference<UsersPresenter> mPresenter;
        
        public UsersCallback(UsersPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable List<User> response) {
            UsersPresenter presenter = mPresenter.get();
            // If the presenter or its view is gone, nothing changes, including isLoading.
            if (presenter != null && presenter.isViewPresent()) {
                presenter.isLoading = false;
                if (presenter.isInitLoading) {
                    presenter.isInitLoading = false;
                    if (response == null || response.size() == 0) {
                        // -1 marks a kind with no message of its own; shopUsers falls through, so
                        // its empty view gets an empty string.
                        int emptyStrResId = -1;
                        switch (presenter.mType) {
                            case meFollowers:
                                emptyStrResId = R.string.empty_me_followers;
                                break;
                            case meFollowing:
                                emptyStrResId = R.string.empty_me_following;
                                break;
                            case userFollowers:
                                emptyStrResId = R.string.empty_user_followers;
                                break;
                            case userFollowing:
                                emptyStrResId = R.string.empty_user_following;
                                break;
                            case activityLikeUsers:
                                emptyStrResId = R.string.empty_activity_like_users;
                                break;
                            case recordLikeUsers:
                                emptyStrResId = R.string.empty_record_like_users;
                                break;
                        }
                        presenter.mView.get().showEmptyView(emptyStrResId == -1 ? ""
                                : presenter.mResourcesService.getString(emptyStrResId));
                    } else {
                        presenter.mView.get().showData(response);
                    }
                } else {
                    // On a later page, a null or empty result means the end of the list.
                    if (response == null || response.size() == 0) {
                        presenter.mView.get().showNoMore();
                    } else {
                        presenter.mView.get().showMore(response);
                    }
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            UsersPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent()) {
                presenter.isLoading = false;
                if (presenter.isInitLoading) {
                    presenter.isInitLoading = false;
                    presenter.mView.get().showErrorView(presenter.mResourcesService
                            .getString(R.string.error_occurred_tap_to_reload));
                } else {
                    // Rolls back the page raised by loadMore, for example from 4 to 3, so a retry
                    // asks for the same page.
                    presenter.mCurrentPage--;
                    presenter.mView.get().showMoreFailed(presenter.mResourcesService
                            .getString(R.string.error_occurred_tap_to_reload));
                }
            }
        }
    }

    /**
     * Paging state that UsersCallback reads and writes directly.
     */
    private int mCurrentPage = 1;
    private boolean isInitLoading = true;
    private boolean isLoading = false;
    
    private MeApiService mMeApiService;
    private MeApi mMeApi;
    private ShopApiService mShopApiService;
    private ShopApi mShopApi;
    private RecordApiService mRecordApiService;
    private RecordApi mRecordApi;
    
    private ResourcesService mResourcesService;
    
    private Context mContext;
    
    private WeakReference<IUsersView> mView;
    
    private UserType mType;
    
    /**
     * Public so that UsersPresenter_MembersInjector can assign it during the inject call in the
     * constructor.
     */
    @Inject
    public SharePrefsHelper mSharePrefsHelper;
    
    @Nullable
    private String id;
    
    /**
     * rawValue lets a kind travel as a plain int, as the constructor receives it; the values run
     * from 0 to 6.
     */
    public enum UserType {

        meFollowing(0),
        meFollowers(1),
        userFollowing(2),
        userFollowers(3),
        shopUsers(4),
        recordLikeUsers(5),
        activityLikeUsers(6);
        
        private int rawValue;
        
        UserType(int rawValue) {
            this.rawValue = rawValue;
        }

        public int getRawValue() {
            return rawValue;
        }
        
        /**
         * Scans values() in order and returns null when no constant matches.
         */
        public static UserType getTypeByRawValue(int rawValue) {
            for (UserType type:values()) {
                if (type.getRawValue() == rawValue) {
                    return type;
                }
            }
            return null;
        }
    }
}
