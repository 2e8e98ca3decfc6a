/*
 * Loads a user's activity records page by page and supplies the text, colours and images the list
 * rows show. start, refreshData and reloadData fetch page 1, and loadMore fetches the next page;
 * every request goes through loadData, which sets isLoading so that further requests are refused
 * until RecordsCallBack clears it. The callback uses isInitLoading and isReload to decide whether
 * a result replaces the list or is appended, and it steps currentPage back when a later page
 * fails. toggleLikeRecord changes a record locally, sends the matching like or unlike request, and
 * redraws the row.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;

import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.records.RecordApi;
import tw.norratec.gulu.api.records.RecordApiService;
import tw.norratec.gulu.contract.presenter.IActivitiesListPresenter;
import tw.norratec.gulu.contract.presenter.IListPresenter;
import tw.norratec.gulu.contract.view.IActivitiesListView;
import tw.norratec.gulu.contract.view.IUserOptionView;
import tw.norratec.gulu.model.Record;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.StringUtils;
import tw.norratec.gulu.viewholder.ViewHolder;

public class UserActivitiesRecordPresenter implements IActivitiesListPresenter, IListPresenter {
    private final static String TAG = LogUtils.makeLogTag(UserActivitiesRecordPresenter.class);

    /**
     * Both views are held weakly so the presenter does not keep them alive; isViewPresent requires
     * both to still exist.
     */
    private WeakReference<IActivitiesListView> mActivitiesListView;
    private WeakReference<IUserOptionView> mShopRecordView;
    private ResourcesService mResourcesService;

    private RecordApi mRecordApi;
    private RecordApiService mRecordApiService;

    /**
     * isLoading blocks new requests while one is pending; isInitLoading and isReload mark the next
     * result as a first page that replaces the list rather than being appended.
     */
    private boolean isLoading = false,
            isInitLoading = true,
            isReload = false;

    /**
     * currentPage starts at 1 for every first-page load and goes up by one for each loadMore.
     */
    private int currentPage, deleteRecordId;

    /**
     * May be null; it is passed as given to the records API and also decides isMe.
     */
    private String userId;


    public UserActivitiesRecordPresenter(Context context, @Nullable String userId, IUserOptionView view, IActivitiesListView activitiesListView) {
        this.userId = userId;
        this.mActivitiesListView = new WeakReference<>(activitiesListView);
        this.mShopRecordView = new WeakReference<>(view);
        this.mRecordApiService = new RecordApiService(context);
        this.mResourcesService = ResourcesService.getInstance(context);
        this.mRecordApi = mRecordApiService.create(RecordApi.class);
    }

    @Override
    public boolean isMe(User user) {
        // The answer depends only on whether a user id was given at construction, not on the user
        // passed in.
        return userId != null;
    }

    @Override
    public void start() {
        // A second call while a request is pending sends nothing and only shows the too-fast
        // toast, if the views still exist.
        if (!isLoading) {
            currentPage = 1;

            Call<DataResponse<List<Record>>> call = mRecordApi.getUserRecords(userId, currentPage);
            loadData(call);
        } else if (isViewPresent()) {
            mShopRecordView.get().showLockLoadingToast(mResourcesService.getString(R.string.too_fast_to_load));
        }
    }

    @Override
    public void loadMore() {
        if (!isLoading) {
            // The progress indicator is shown before the page number is raised, and the request
            // then asks for the raised page.
            if (isViewPresent()) mShopRecordView.get().showLoadMoreProgress(mResourcesService.getString(R.string.load_more));
            currentPage++;

            Call<DataResponse<List<Record>>> call = mRecordApi.getUserRecords(userId, currentPage);
            loadData(call);
        }
    }

    private void loadData(Call<DataResponse<List<Record>>> call) {
        // isLoading is set only after the request has been handed off; RecordsCallBack is the only
        // place that clears it.
        mRecordApiService.loadRecords(call, isReload, new RecordsCallBack(this));
        isLoading = true;
    }

    @Override
    public void refreshData() {
        // While a load is pending the reload flag is left alone, and start then just shows the
        // too-fast toast.
        if (!isLoading) isReload = true;
        start();
    }

    @Override
    public void reloadData() {
        // Unlike refreshData, this sets the reload flag even when a load is pending.
        isReload = true;
        start();
    }

    @Override
    public boolean isViewPresent() {
        return mActivitiesListView.get() != null && mShopRecordView.get() != null;
    }

    @Override
    public void destroy() {
        // Cancels pending record requests; the weakly held callbacks also return early once the
        // presenter or view is gone.
        mRecordApiService.cancelAllRequests();
    }

    @Override
    public String getLikesText(Record record) {
        int likes = record.getLikes();
        String text;

        // With no likes, the prompt depends on the record mode: edited records get the record
        // wording and others get the activity wording.
        if (likes == 0) {
            text = (record.getMode() == Record.Mode.EDITED)
                    ? mResourcesService.getString(R.string.become_first_like_record)
                    : mResourcesService.getString(R.string.become_first_like_activity);
        } else {
            String likesTextFormat = mResourcesService.getString(R.string.likes);
            // The count goes into the likes pattern as a string, so 5 likes fills the pattern with
            // "5".
            text = String.format(likesTextFormat, String.valueOf(likes));
        }

        return text;
    }

    public CharSequence getCreateRecordText() {
        return mResourcesService.getString(R.string.create_shop_record);
    }

    public CharSequence getEditRecordText() {
        return mResourcesService.getString(R.string.edit_shop_record);
    }

    public CharSequence getDeleteRecordText() {
        // Marks the delete option in the light red system colour, as is done for the
        // not-interesting option below.
        return StringUtils.changeColor(mResourcesService.getString(R.string.delete_shop_record),
                                        mResourcesService.getColor(android.R.color.holo_red_light));
    }

    public CharSequence getNotInterestingText() {
        return StringUtils.changeColor(mResourcesService.getString(R.string.not_interesting),
                mResourcesService.getColor(android.R.color.holo_red_light));
    }

    public String getDeleteFailedTitle() {
        return mResourcesService.getString(R.string.delete_fail);
    }

    public String getDeleteFailedMessage() {
        return mResourcesService.getString(R.string.delete_shop_record_fail);
    }

    @Override
    public int getLikesTextColor(Record record) {
        // Black when the record has any likes and dark grey when it has none, matching the
        // zero-likes prompt from getLikesText.
        return (record.getLikes() > 0)
                ? mResourcesService.getColor(android.R.color.black)
                : mResourcesService.getColor(android.R.color.darker_gray);
    }

    @Override
    public Drawable likeImage(Record record) {
        return record.isLiked()
                ? mResourcesService.getDrawable(R.drawable.good)
                : mResourcesService.getDrawable(R.drawable.not_good);
    }

    @Override
    public Drawable starImage() {
        return mResourcesService.getDrawable(R.drawable.star_full);
    }

    @Override
    public void toggleLikeRecord(Record record, ViewHolder holder) {
        boolean isLiked = record.isLiked();
        int likes = record.getLikes();

        // A liked record with 4 likes becomes unliked with 3, and an unliked record with 0 likes
        // becomes liked with 1.
        record.setLikes(isLiked ?  --likes : ++likes);
        record.setLiked(!isLiked ? true : false);

        // The server request and the list-view notice go out only while both views exist, but the
        // record and the row below are updated either way.
        if (isViewPresent()) {
            if (record.isLiked()) {
                // No callback is passed, so the result of the like request is not handled here.
                mRecordApiService.patchRecordLike(mRecordApi.patchRecordLikes(record.getId()), null);
                mActivitiesListView.get().onLikeRecord(record.getId());
            } else {
                mRecordApiService.deleteRecordLike(mRecordApi.deleteRecordLikes(record.getId()), null);
                mActivitiesListView.get().onDislikeRecord(record.getId());
            }
        }

        // Redraws the icon and the count from the new record state, so the row matches the toggle
        // straight away.
        holder.setImage(R.id.like, likeImage(record));
        holder.setText(R.id.likes, getLikesText(record), getLikesTextColor(record));
    }

    /**
     * Static and holding the presenter weakly, so a pending request does not keep the presenter
     * alive.
     */
    private static class RecordsCallBack implements CallBack<List<Record>> {
        private WeakReference<UserActivitiesRecordPresenter> mPresenter;

        public RecordsCallBack(UserActivitiesRecordPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable List<Record> response) {
            UserActivitiesRecordPresenter presenter = mPresenter.get();
            IUserOptionView view = presenter != null ? presenter.mShopRecordView.get() : null;

            // Only the option view is needed here; a missing presenter or view drops the result
            // and leaves isLoading as it was.
            if (presenter == null || view == null) return;
            presenter.isLoading = false;

            if (response != null){
                // A later page: it is appended, unless the service reports no more data, in which
                // case the end marker is shown.
                if (!presenter.isInitLoading && !presenter.isReload) {
                    if (presenter.mRecordApiService.isNoMore()) {
                        view.showNoMore();
                    } else {
                        view.showMore(response);
                    }
                } else {
                    // Both flags are cleared so the next result is treated as a later page.
                    presenter.isInitLoading = false;
                    presenter.isReload = false;

                    // An empty first page shows the empty-records message instead of an empty
                    // list.
                    if (response.size() == 0) {
                        view.showEmptyView(presenter.mResourcesService.getString(R.string.empty_shop_records));
                    } else {
                        view.showData(response);
                    }
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            UserActivitiesRecordPresenter presenter = mPresenter.get();
            IUserOptionView view = presenter != null ? presenter.mShopRecordView.get() : null;

            // As in onSuccess, a missing presenter or view drops the failure without clearing
            // isLoading.
            if (presenter == null || view == null) return;
            presenter.isLoading = false;

            if (!presenter.isInitLoading && !presenter.isReload) {
                // Steps the page back so the next loadMore asks for the same page again; for
                // example, a failure on page 3 sets 2, and the retry requests 3.
                presenter.currentPage--;
                view.showMoreFailed(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
            } else {
                // For a first-page failure, a forbidden response shows the private-account view; a
                // not-found response shows the message passed to the callback.
                if (presenter.mRecordApiService.isForbidden()) {
                    view.showForbiddenView(presenter.mResourcesService.getString(R.string.private_account_shop_records));
                } else if (presenter.mRecordApiService.isNotFound()) {
                    view.showErrorView(message);
                } else {
                    view.showErrorView(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
                }
            }
        }
    }
}
