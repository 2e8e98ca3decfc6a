/*
 * Loads pages of suggested users to follow from the me API and pushes them to a weakly held
 * IUsersView. start and refreshData reset the page to 1 and set a first-load flag, loadMore
 * advances the page, and all three go through loadSuggests, which enqueues the request and sets
 * isLoading so further calls are ignored until the callback answers. GetFollowingSuggestsCallback
 * reads the flags to decide between replacing the list (showData or showEmptyView) and appending
 * to it (showMore or showNoMore). When a later page fails, it steps the page number back.
 * getSocialAccounts separately reports which social accounts the stored preferences do not mark as
 * bound.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.me.MeApi;
import tw.norratec.gulu.api.me.MeApiService;
import tw.norratec.gulu.contract.view.IUsersView;
import tw.norratec.gulu.contract.view.base.IBaseListView;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.SharePrefsHelper;

public class FollowingSuggestsPresenter extends BaseUsersPresenter {

    /**
     * Filled by the application component at the end of the constructor, so it is ready before
     * getSocialAccounts can read it.
     */
    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    /**
     * Set by start and cleared in onSuccess; while set, the next result replaces the list instead
     * of being appended.
     */
    private boolean isInitLoading = false;
    /**
     * Same role as isInitLoading, but set by refreshData (and so by reloadData).
     */
    private boolean isReload = false;
    /**
     * Guard against overlapping requests: set right after a request is enqueued, and cleared by
     * onSuccess, or by onFailure when the view is still present; start, refreshData and loadMore
     * do nothing while it is true.
     */
    private boolean isLoading = false;
    private boolean isUpdating = false;

    /**
     * Held weakly so a pending request does not keep the view alive; each view call is preceded by
     * an isViewPresent or null check.
     */
    private WeakReference<IUsersView> mView;
    private MeApiService mMeApiService;
    private MeApi mMeApi;
    private ResourcesService mResourcesService;
    /**
     * One-based page number sent with each request and shared with the callback, which can roll it
     * back.
     */
    private int mCurrentPage;

    public FollowingSuggestsPresenter(Context context, IUsersView view) {
        super(context);
        mMeApiService = new MeApiService(context);
        mMeApi = mMeApiService.create(MeApi.class);
        mResourcesService = ResourcesService.getInstance(context);
        mView = new WeakReference<>(view);
        ((GuluApplication) context.getApplicationContext()).getApplicationComponent().inject(this);
    }

    @Override
    public void start() {
        if(!isLoading) {
            mCurrentPage = 1;
            isInitLoading = true;
            loadSuggests();
        }
    }

    @Override
    public void reloadData() {
        refreshData();
    }

    @Override
    public void destroy() {
        // Cancels pending requests; the weakly held callback also does nothing once the presenter
        // is gone.
        mMeApiService.cancelAllRequests();
    }

    @Override
    public void refreshData() {
        if(!isLoading) {
            mCurrentPage = 1;
            isReload = true;
            loadSuggests();
        }
    }

    @Override
    public void loadMore() {
        if(!isLoading) {
            // The footer progress is shown before the page advances, so the view reflects the
            // pending request.
            if(isViewPresent()) {
                mView.get().showLoadMoreProgress(null);
            }
            // Example: after page 2 has loaded this asks for page 3; if page 3 fails, onFailure
            // sets the page back to 2, so the next loadMore requests page 3 again.
            mCurrentPage += 1;
            loadSuggests();
        }
    }

    @Override
    public boolean isViewPresent() {
        return mView.get() != null;
    }

    private void loadSuggests() {
        // The request is built from mCurrentPage at call time, so callers must set the page before
        // calling this.
        Call<DataResponse<List<User>>> call = mMeApi.getMeFollowingSuggests(mCurrentPage);
        mMeApiService.getMeFollowingSuggests(call, new GetFollowingSuggestsCallback(this));
        // Set only after the request is handed off, which blocks start, refreshData and loadMore
        // until the callback clears it.
        isLoading = true;
    }

    public User.SocialAccount[] getSocialAccounts() {
        List<User.SocialAccount> accounts = new ArrayList<>();
        // A missing preference reads as "NONE"; Enum.valueOf throws IllegalArgumentException if
        // the stored text is not an exact constant name.
        if(User.BindingStatus.valueOf(mSharePrefsHelper.get(Configs.FB_BINDING_STATUS, "NONE")) != User.BindingStatus.BINDED) {
            accounts.add(User.SocialAccount.FACEBOOK);
        }
        if(User.BindingStatus.valueOf(mSharePrefsHelper.get(Configs.LINE_BINDING_STATUS, "NONE")) != User.BindingStatus.BINDED) {
            accounts.add(User.SocialAccount.LINE);
        }
        // Passing a zero-length array makes toArray size the result to the list, e.g. Facebook
        // bound and LINE not gives [LINE], and both bound gives an empty array.
        return accounts.toArray(new User.SocialAccount[0]);
    }

    @Override
    protected IUsersView getDelegateView() {
        return mView.get();

    }

    /**
     * Static and holding the presenter weakly, so a request still in flight does not keep the
     * presenter reachable.
     */
    private static class GetFollowingSuggestsCallback implements CallBack<List<User>> {
        private WeakReference<FollowingSuggestsPresenter> mPresenter;

        public GetFollowingSuggestsCallback(FollowingSuggestsPresenter presenter) {
            this.mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable List<User> response) {
            FollowingSuggestsPresenter presenter = mPresenter.get();
            if(presenter != null) {
                presenter.isLoading = false;
                if(presenter.isViewPresent()) {
                    IUsersView view = presenter.mView.get();
                    // A first load or reload clears both flags here, so the results of later
                    // loadMore calls take the append branch.
                    if(presenter.isInitLoading || presenter.isReload) {
                        presenter.isInitLoading = false;
                        presenter.isReload = false;
                        // A null or empty first page counts as no suggestions at all and shows the
                        // empty view with its message.
                        if(response == null || response.size() == 0) {
                            view.showEmptyView(presenter.mResourcesService.getString(R.string.empty_following_suggestions));
                        } else {
                            view.showData(response);
                        }
                    } else {
                        // An empty later page means the list is exhausted rather than an error.
                        if(response == null || response.size() == 0) {
                            view.showNoMore();
                        } else {
                            view.showMore(response);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            FollowingSuggestsPresenter presenter = mPresenter.get();
            // Both the isLoading reset and the page rollback happen only while the view is still
            // present.
            if(presenter != null && presenter.isViewPresent()) {
                presenter.isLoading = false;
                IBaseListView view = presenter.mView.get();
                if(presenter.isInitLoading || presenter.isReload) {
                    view.showErrorView(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
                } else {
                    // Undoes the increment made in loadMore so a retry requests the same page.
                    presenter.mCurrentPage -= 1;
                    view.showMoreFailed(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
                }
            }
        }
    }
}
