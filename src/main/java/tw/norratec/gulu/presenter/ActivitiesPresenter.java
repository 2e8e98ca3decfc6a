/*
 * Drives a paged list of activity records. start, refreshData, reloadData and loadMore set the
 * page and mode flags, then loadData requests that page and a RecordCallBack routes the result to
 * the list view. The isLoading flag is shared between these entry points and the callback, so only
 * one request runs at a time. isInitLoading and isReload tell the callback whether to replace the
 * list or append to it. Likes are toggled on the record before the matching request is sent.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.activities.ActivityApi;
import tw.norratec.gulu.api.activities.ActivityApiService;
import tw.norratec.gulu.api.records.RecordApi;
import tw.norratec.gulu.api.records.RecordApiService;
import tw.norratec.gulu.contract.presenter.IActivitiesListPresenter;
import tw.norratec.gulu.contract.view.IActivitiesListView;
import tw.norratec.gulu.contract.view.base.IBaseListView;
import tw.norratec.gulu.model.Record;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.SharePrefsHelper;
import tw.norratec.gulu.viewholder.ViewHolder;

public class ActivitiesPresenter implements IActivitiesListPresenter {

    private static final String TAG = LogUtils.makeLogTag(ActivitiesPresenter.class);
    /**
     * Filled by ActivitiesPresenter_MembersInjector during the inject call at the end of the
     * constructor; used by isMe.
     */
    @Inject
    public SharePrefsHelper mSharePrefsHelper;
    private final IBaseListView mBaseView;
    private IActivitiesListView mActivitiesView;
    private ActivityApi mActivityApi;
    private ActivityApiService mActivityApiService;
    private RecordApi mRecordApi;
    private RecordApiService mRecordApiService;

    /**
     * 1-based page number sent to getActivities. It is reset to 1 for a first load or reload,
     * raised by loadMore, and rolled back after a failed load-more.
     */
    private int currentPage = 1;
    /**
     * While isInitLoading or isReload is true, a success replaces the list or shows the empty view
     * instead of appending. The success callback clears both flags.
     */
    private boolean isInitLoading = true;
    private boolean isReload = true;
    /**
     * Set once a request is queued and cleared by both callback paths; while it is true, every
     * entry point skips or rejects a new load.
     */
    private boolean isLoading = false;

    private ResourcesService mResourcesService;

    public ActivitiesPresenter(Context context, IBaseListView activityView, IActivitiesListView activitiesListView) {
        mBaseView = activityView;
        mActivitiesView = activitiesListView;

        mActivityApiService = new ActivityApiService(context);
        mActivityApi = mActivityApiService.create(ActivityApi.class);
        mRecordApiService = new RecordApiService(context);
        mRecordApi = mRecordApiService.create(RecordApi.class);
        mResourcesService = ResourcesService.getInstance(context);

        ((GuluApplication) context.getApplicationContext()).getApplicationComponent().inject(this);

    }

    @Override
    public void start() {
        // A start while a request is running is dropped silently, unlike refreshData, which shows
        // a toast.
        if(!isLoading) {
            isInitLoading = true;
            currentPage = 1;
            loadData();
        }
    }

    @Override
    public void loadMore() {
        if(!isLoading) {
            mBaseView.showLoadMoreProgress(mResourcesService.getString(R.string.load_more));
            // The page moves forward before the request. If it fails, onFailure steps it back, so
            // page 3 failing leaves currentPage at 2 and the next loadMore asks for 3 again.
            ++currentPage;
            loadData();
        }
    }

    @Override
    public void refreshData() {
        if(!isLoading) {
            isReload = true;
            currentPage = 1;
            loadData();
        } else {
            mBaseView.showLockLoadingToast(mResourcesService.getString(R.string.too_fast_to_load));
        }
    }

    @Override
    public void reloadData() {
        // Same steps as refreshData: back to page 1 with isReload set, or a toast if a load is
        // running.
        if(!isLoading) {
            isReload = true;
            currentPage = 1;
            loadData();
        } else {
            mBaseView.showLockLoadingToast(mResourcesService.getString(R.string.too_fast_to_load));
        }
    }


    @Override
    public boolean isViewPresent() {
        return false;
    }

    @Override
    public void destroy() {
        // Cancels any pending activity and like requests on both services.
        mActivityApiService.cancelAllRequests();
        mRecordApiService.cancelAllRequests();
    }

    /**
     * Holds the presenter through a WeakReference so a pending request does not keep it alive; if
     * the presenter has been collected, the result is dropped.
     */
    private static class RecordCallBack implements CallBack<List<Record>> {
        private WeakReference<ActivitiesPresenter> mPresenter;

        private RecordCallBack(ActivitiesPresenter presenter) {
            this.mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable List<Record> response) {
            ActivitiesPresenter presenter = mPresenter.get();
            if (presenter != null) {
                presenter.isLoading = false;
                IBaseListView view = presenter.mBaseView;
                // A null response clears isLoading but changes nothing on screen.
                if(response != null) {
                    if(presenter.isInitLoading || presenter.isReload) {
                        presenter.isInitLoading = false;
                        presenter.isReload = false;
                        if (response.isEmpty()) {
                            view.showEmptyView(presenter.mResourcesService.getString(R.string.user_empty_shop_records));
                        } else {
                            view.showData(response);
                        }
                    } else {
                        // For a load-more, the service's isNoMore state decides between the
                        // end-of-list marker and appending the page.
                        if(presenter.mActivityApiService.isNoMore()) {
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
            ActivitiesPresenter presenter = mPresenter.get();
            if (presenter != null) {
                presenter.isLoading = false;
                IBaseListView view = presenter.mBaseView;
                // When the service reports unauthorized, no error is shown.
                if (!presenter.mActivityApiService.isUnauthorized()) {
                    // isInitLoading and isReload are not cleared here, so a retried first load
                    // still replaces the list.
                    if (presenter.isInitLoading || presenter.isReload) {
                        view.showErrorView(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
                    } else {
                        --presenter.currentPage;
                        view.showMoreFailed(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
                    }
                }
            }

        }
    }
    /**
     * isLoading is set after the request is handed to the service, and only the callback clears
     * it.
     */
    private void loadData() {
        Call<DataResponse<List<Record>>> call = mActivityApi.getActivities(currentPage);
        mActivityApiService.loadActivities(call, true, new RecordCallBack(this));
        isLoading = true;
    }

    @Override
    public String getLikesText(final Record record) {
        String likes;
        int numberOfLikes = record.getLikes();
        // With no likes, the text is a prompt whose wording depends on whether the record mode is
        // EDITED. Otherwise the count fills the likes format, so 5 likes formats the string with
        // "5".
        if(numberOfLikes == 0) {
            if (record.getMode() == Record.Mode.EDITED) {
                likes = mResourcesService.getString(R.string.become_first_like_record);
            } else {
                likes = mResourcesService.getString(R.string.become_first_like_activity);
            }
        } else {
            String likesTextFormat = mResourcesService.getString(R.string.likes);
            likes = String.format(likesTextFormat, String.valueOf(numberOfLikes));
        }

        return likes;
    }

    @Override
    public int getLikesTextColor(Record record) {
        int likesTextColor;
        if(record.getLikes() > 0) {
            likesTextColor = mResourcesService.getColor(android.R.color.black);
        } else {
            likesTextColor = mResourcesService.getColor(android.R.color.darker_gray);
        }
        return likesTextColor;
    }

    @Override
    public Drawable likeImage(Record record) {
        return (record.isLiked()) ?
                mResourcesService.getDrawable(R.drawable.good) : mResourcesService.getDrawable(R.drawable.not_good);
    }

    @Override
    public Drawable starImage() {
        return mResourcesService.getDrawable(R.drawable.star_full);
    }

    @Override
    public void toggleLikeRecord(Record record, ViewHolder holder) {
        // Updates the record locally first: a liked record with 3 likes becomes unliked with 2,
        // and an unliked one with 3 becomes liked with 4.
        boolean isLiked = record.isLiked();
        int likes = record.getLikes();
        if(isLiked) {
            --likes;
        } else {
            ++likes;
        }
        isLiked = !isLiked;
        record.setLikes(likes);
        record.setLiked(isLiked);
        if(isLiked) {
            // The request is sent with a null callback, so its result is not checked and the local
            // change stays either way. The view is told which record id changed.
            mRecordApiService.patchRecordLike(mRecordApi.patchRecordLikes(record.getId()), null);
            mActivitiesView.onLikeRecord(record.getId());
        } else {
            mRecordApiService.deleteRecordLike(mRecordApi.deleteRecordLikes(record.getId()), null);
            mActivitiesView.onDislikeRecord(record.getId());
        }
        // Refreshes the icon and like text on the given holder from the updated record, without
        // reloading the list.
        holder.setImage(R.id.like, likeImage(record));
        holder.setText(R.id.likes, getLikesText(record), getLikesTextColor(record));

    }

    @Override
    public boolean isMe(User user) {
        // Compares the id stored under GULU_ME_ID with user.getId() using String.equals, so a null
        // user id gives false.
        return mSharePrefsHelper.get(Configs.GULU_ME_ID, "").equals(user.getId());
    }

}
