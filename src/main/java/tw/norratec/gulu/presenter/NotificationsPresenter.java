/*
 * Loads the notification list page by page, keeps a single request running at a time, and sends
 * the user to the screen a tapped notification targets. start and reloadData fetch page 1 and mark
 * the request as an initial load or a reload; loadMore fetches the next page.
 * GetNotificationCallback reads these flags to decide whether the results replace the list or are
 * appended to it. Both the presenter's view reference and the callback's presenter reference are
 * weak, so results for a screen that is gone are dropped.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import retrofit2.Call;

import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.api.notifications.NotificationApi;
import tw.norratec.gulu.api.notifications.NotificationApiService;
import tw.norratec.gulu.contract.presenter.INotificationPresenter;
import tw.norratec.gulu.contract.view.INotificationView;
import tw.norratec.gulu.model.GuluNotification;
import tw.norratec.gulu.model.NotificationResponse;
import tw.norratec.gulu.model.Target;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.FirebaseHelper;
import tw.norratec.gulu.util.LogUtils;

public class NotificationsPresenter implements INotificationPresenter {

    private static final String TAG = LogUtils.makeLogTag(NotificationsPresenter.class);

    /**
     * Set by start and cleared when its response arrives; tells the callback to replace the list
     * instead of appending to it.
     */
    private boolean isInitLoading = false;
    /**
     * Set by reloadData for the same purpose as isInitLoading; the callback clears both.
     */
    private boolean isReload = false;
    /**
     * True from loadNotification until a callback runs; start, reloadData and loadMore each return
     * early while it is set, so only one request is in flight at a time.
     */
    private boolean isLoading = false;
    private Context mContext;
    private ResourcesService mResourcesService;
    /**
     * Page of the request in flight, or of the last page loaded; starts from 1 and goes up by one
     * per loadMore.
     */
    private int mCurrentPage;
    private WeakReference<INotificationView> mView;
    private NotificationApiService mNotificationApiService;
    private NotificationApi mNotificationApi;

    public NotificationsPresenter(Context context, INotificationView view) {
        this.mContext = context;
        this.mResourcesService = ResourcesService.getInstance(context);
        this.mView = new WeakReference<INotificationView>(view);
        this.mNotificationApiService = new NotificationApiService(context);
        this.mNotificationApi = mNotificationApiService.create(NotificationApi.class);
    }

    @Override
    public void start() {
        if (isLoading) {
            // do not start loading again while a request is running
            return;
        }
        mCurrentPage = 1;
        isInitLoading = true;
        loadNotification();
    }

    @Override
    public void reloadData() {
        if (isLoading) {
            // do not reload data while it's loading.
            return;
        }

        mCurrentPage = 1;
        isReload = true;
        loadNotification();
    }

    @Override
    public boolean isViewPresent() {
        return mView.get() != null;
    }

    @Override
    public void refreshData() {
        // A refresh does exactly what reloadData does, including doing nothing while a request is
        // running.
        reloadData();
    }

    @Override
    public void loadMore() {
        if (isLoading) {
            return;
        }

        if (isViewPresent()) {
            mView.get().showLoadMoreProgress(null);
        }
        // The page is advanced before the request; on failure the callback steps it back, so a
        // later loadMore asks for the same page again. For example, with page 3 loaded, loadMore
        // requests 4, and if that fails the page returns to 3.
        mCurrentPage++;
        loadNotification();
    }

    @Override
    public void selectNotification(GuluNotification notification) {
        // Logs the read event to analytics before the notification's target is checked, so the
        // event is recorded even when nothing opens.
        FirebaseHelper.AnalyticsLog(mContext, "通知_已讀");

        Target target = notification.getTarget();
        // A type missing from Target.Type opens nothing.
        if (target.getType() == null) {
            return;
        }
        Target.Type targetType;
        try {
            // valueOf needs the exact name of a Target.Type constant, so a type string from the
            // server that matches no constant returns without opening anything.
            targetType = Target.Type.valueOf(target.getType());
        } catch (IllegalArgumentException e) {
            return;
        }

        if (isViewPresent()) {
            switch (targetType) {
                case SHOP:
                    mView.get().popToShopInfoFragment(target.getId());
                    break;
                case RECORD:
                    mView.get().popToShopRecordFragment(target.getId());
                    break;
                case USER:
                    mView.get().popToUserProfileFragment(target.getId());
                    break;
                // Opens the URL only.
                case EXTERNAL:
                    mView.get().popWebsite(target.getUrl());
                    break;
                case PENDING_SHOP:
                    mView.get().popToPendingShopInfoFragment(target.getId());
                    break;
                // All five of these types open the following-request screen.
                case SUGGESTIONS:
                case APP:
                case FOLLOWING_REQUESTS:
                case FOLLOWERS:
                case FOLLOWING:
                    mView.get().popToFollowingRequestFragment();
                    break;
            }
        }
    }

    @Override
    public void selectFollowingRequest() {
        if (isViewPresent()) {
            mView.get().popToFollowingRequestFragment();
        }
    }

    @Override
    public void destroy() {
        // Cancels the requests the service is running so no callback arrives after the screen is
        // gone.
        mNotificationApiService.cancelAllRequests();
    }

    private void loadNotification() {
        Call<DataResponse<NotificationResponse>> call = mNotificationApi.getNotifications(mCurrentPage);
        mNotificationApiService.loadNotifications(call, new GetNotificationCallback(this));
        // isLoading is raised after the request has been handed to the service; the callbacks
        // lower it again.
        isLoading = true;
    }

    @Override
    public void deleteNotification(int id) {
        Call<StatusResponse> call = mNotificationApi.deleteNotification(id);
        // Deletion passes no callback, so the view is not told the outcome and the list is not
        // reloaded here.
        mNotificationApiService.deleteNotification(call, null);
    }

    @Override
    public void deleteNotifications() {
        Call<StatusResponse> call = mNotificationApi.deleteNotifications();
        mNotificationApiService.deleteNotification(call, null);
    }

    /**
     * Applies a page of results, or a failure, to the view according to the presenter's loading
     * flags.
     */
    private static class GetNotificationCallback implements CallBack<NotificationResponse> {

        private WeakReference<NotificationsPresenter> mPresenter;

        public GetNotificationCallback(NotificationsPresenter presenter) {
            mPresenter = new WeakReference<NotificationsPresenter>(presenter);
        }

        @Override
        public void onSuccess(@Nullable NotificationResponse response) {
            NotificationsPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent()) {
                INotificationView view = presenter.mView.get();
                presenter.isLoading = false;

                // Neither flag set means this reply answers loadMore: an empty page shows the
                // no-more state and a non-empty one is appended.
                if ( !presenter.isInitLoading && !presenter.isReload) {
                    if (response.getNotifications().size() == 0) {
                        view.showNoMore();
                    } else {
                        view.showMore(response.getNotifications());
                    }
                } else {
                    presenter.isInitLoading = false;
                    presenter.isReload = false;

                    // A first or reloaded page that is empty shows the empty view; otherwise the
                    // following-request count and the list are shown, replacing what was there.
                    if (response.getNotifications().size() == 0) {
                        view.showEmptyView(presenter.mResourcesService.getString(R.string.empty_notifications));
                    } else {
                        view.showFollowingRequestCount(response.getRequestsCount());
                        view.showData(response.getNotifications());
                    }
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            NotificationsPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent()) {
                INotificationView view = presenter.mView.get();
                presenter.isLoading = false;
                if ( !presenter.isInitLoading && !presenter.isReload) {
                    // Undoes loadMore's increment so the failed page is fetched again on the next
                    // try.
                    presenter.mCurrentPage--;
                    view.showMoreFailed(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
                } else {
                    presenter.isInitLoading = false;
                    presenter.isReload = false;
                    view.showErrorView(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
                }
            }
        }
    }
}
