/*
 * Shows the notification list with a following-request row, pull-to-refresh and paged loading, and
 * sends taps to profile, shop, record, following-request or web destinations.
 * NotificationsPresenter loads the data and decides where to go. It reports back through the
 * INotificationView methods here, such as showData, showMore, showNoMore, showErrorView and the
 * popTo methods, which update the adapter and the refresh spinner. The presenter is built in
 * onCreate but started only after onViewCreated has wired the RecyclerView, so its results always
 * find an adapter. Between onCreate and onDestroy the fragment also listens on the EventService
 * bus, so following-request changes made elsewhere trigger a refresh.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.eventbus.Subscribe;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.NotificationsAdapter;
import tw.norratec.gulu.adapter.base.BaseAdapter;
import tw.norratec.gulu.adapter.listeners.OnLoadListener;
import tw.norratec.gulu.adapter.listeners.OnMultiItemClickListeners;
import tw.norratec.gulu.contract.view.INotificationView;
import tw.norratec.gulu.event.FollowingRequestEvent;
import tw.norratec.gulu.model.GuluNotification;
import tw.norratec.gulu.presenter.NotificationsPresenter;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.FirebaseHelper;

/**
 * 通知頁面
 */

public class NotificationsFragment extends BaseRecycleFragment implements INotificationView {
    private NotificationsPresenter mPresenter;
    private NotificationsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar mToolbar;

    /**
     * The arguments bundle is empty because the fragment takes no inputs.
     */
    public static NotificationsFragment newInstance() {
        Bundle args = new Bundle();
        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hands the base class this fragment's adapter. The generic cast is unchecked, so the caller's
     * T must be compatible with NotificationsAdapter.
     */
    @Override
    protected <T extends BaseAdapter> T getAdapter() {
        return (T) mAdapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here rather than in onViewCreated, so the fragment keeps one
        // presenter even if its view is rebuilt.
        mPresenter = new NotificationsPresenter(getContext(), this);
        // Registration lets onFollowingRequestChanged receive posted FollowingRequestEvents, and
        // onDestroy undoes it.
        EventService.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.notifications_frag, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.notification_swipeRefreshLayout);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter and RecyclerView must be ready before mPresenter.start() below, because the
        // presenter's callbacks write straight into mAdapter.
        initialRecyclerView();
        initialToolbar();
        initAdapterStatusView();

        ((MainActivity) getActivity()).hiddenNavigationBar(true);
        mPresenter.start();

        // A pull gesture asks the presenter to refresh. The spinner is stopped in showData,
        // showEmptyView or showErrorView, whichever the presenter calls.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.refreshData();
            }
        });
    }

    /**
     * Called by the event bus for each posted FollowingRequestEvent, and reloads the data through
     * the presenter.
     */
    @Subscribe
    public void onFollowingRequestChanged(FollowingRequestEvent followingRequestEvent) {
        mPresenter.refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.destroy();
        EventService.getInstance().unregister(this);
        ((MainActivity) getActivity()).hiddenNavigationBar(false);
    }

    private void initialRecyclerView() {
        initialAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initialAdapter() {
        // The adapter starts with no data, and showData fills it once the presenter has loaded.
        mAdapter = new NotificationsAdapter(getContext(), null, true);
        // Load-more requests from the adapter go to the presenter, which ignores the isReload flag
        // and answers with showMore, showMoreFailed or showNoMore.
        mAdapter.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                mPresenter.loadMore();
            }

            @Override
            public void onReload() {

            }
        });
        mAdapter.setOnMultiItemClickListener(new OnMultiItemClickListeners<GuluNotification>() {
            @Override
            public void onItemClick(View view, GuluNotification data, int position, int viewType) {
                // View type 1 is the following-request row and 2 is a notification row. Any other
                // view type is ignored.
                switch (viewType) {
                    // following request row
                    case 1:
                        mPresenter.selectFollowingRequest();
                        break;

                    // notification row
                    case 2:
                        mPresenter.selectNotification(data);
                        // An unread notification is marked read locally and the list is redrawn at
                        // once, then the presenter is asked to delete it by id. A notification
                        // already read only triggers the navigation above.
                        if (!data.isRead()) {
                            data.setRead(true);
                            mAdapter.notifyDataSetChanged();
                            mPresenter.deleteNotification(data.getId());
                        }
                        break;
                }
            }
        });
    }

    private void initialToolbar() {
        // The cancel icon pops this fragment off the back stack.
        mToolbar.setNavigationIcon(R.drawable.ic_cancel);
        mToolbar.setTitle("消息");
        mToolbar.inflateMenu(R.menu.notification_menu);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        mToolbar.getMenu().findItem(R.id.action_confirm).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // "Mark all read" clears the adapter's notifications, asks the presenter to delete
                // them, and then leaves the page half a second later.
                FirebaseHelper.AnalyticsLog(getContext(), "通知_全部已讀");
                mAdapter.deleteNotifications();
                mPresenter.deleteNotifications();
                // The delayed pop checks getFragmentManager again, because the fragment may be
                // detached during the 500 ms and the manager would then be null.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                }, 500);
                // Returning false means this listener does not consume the click.
                return false;
            }
        });
    }

    @Override
    public void showEmptyView(String text) {
        // Stops the pull-to-refresh spinner only if it is running, then shows the base class's
        // empty view with the presenter's text.
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        popEmptyView(text);
    }

    @Override
    public void showErrorView(String error) {
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        // A failed load also clears the list, so stale rows don't show beside the failure view.
        mAdapter.cleanData();
        popLoadFailed(error);
    }

    @Override
    public void showLockLoadingToast(String text) {

    }

    @Override
    public void showLoadMoreProgress(String text) {
        fadeInLoadMoreProgress();
    }

    @Override
    public void showData(List<GuluNotification> data) {
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.setNewData(data);
    }

    @Override
    public void showMore(List<GuluNotification> data) {
        mAdapter.setLoadMoreData(data);
    }

    @Override
    public void showMoreFailed(String text) {
        fadeInLoadMoreFail();
    }

    @Override
    public void showNoMore() {
        fadeInLoadEnd();
    }

    @Override
    public void showFollowingRequestCount(int count) {
        mAdapter.setFollowingRequestCount(count);
    }

    @Override
    public void popToUserProfileFragment(String userId) {
        // Each popTo method builds the target fragment and opens it through the base class's
        // popTo, passing this fragment as the origin.
        UserFragment userFragment = UserFragment.newInstance(userId);
        popTo(userFragment, this);
    }

    @Override
    public void popToShopRecordFragment(String recordId) {
        // The string id is parsed with Integer.valueOf, so "42" becomes 42, and text that is not a
        // decimal integer throws NumberFormatException.
        ShopRecordFragment shopRecordFragment = ShopRecordFragment.newInstance(Integer.valueOf(recordId));
        popTo(shopRecordFragment, this);
    }

    @Override
    public void popToShopInfoFragment(String shopId) {
        ShopFragment shopFragment = ShopFragment.newInstance(Integer.valueOf(shopId), false);
        popTo(shopFragment, this);
    }

    @Override
    public void popToPendingShopInfoFragment(String shopId) {
        // Same as popToShopInfoFragment, except that true is passed where that method passes
        // false.
        ShopFragment shopFragment = ShopFragment.newInstance(Integer.valueOf(shopId), true);
        popTo(shopFragment, this);
    }

    @Override
    public void popToFollowingRequestFragment() {
        FollowingRequestFragment followingRequestFragment = FollowingRequestFragment.newInstance();
        popTo(followingRequestFragment, this);
    }

    @Override
    public void popWebsite(String url) {
        // Opens the URL through ActivityUtils, using the hosting activity.
        ActivityUtils.launchWebsite(getActivity(), url);
    }
}
