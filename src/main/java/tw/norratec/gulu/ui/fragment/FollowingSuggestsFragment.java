/*
 * Shows a list of suggested users to follow, with pull-to-refresh and paged loading. The presenter
 * is built in onCreate and the fragment joins the EventService bus at the same time; both stay
 * until onDestroy. onViewCreated wires the list, the toolbar and the refresh gesture, then starts
 * the presenter, which answers through the IUsersView callbacks below. A follow-button tap goes to
 * the presenter, and the outcome comes back through notifyFollowButtonSetChanged or
 * showFollowErrorDialog. Bus events from other screens refresh the list or update a single row.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.ReactContext;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.FollowingSuggestsAdapter;
import tw.norratec.gulu.adapter.base.BaseAdapter;
import tw.norratec.gulu.adapter.listeners.OnItemChildClickListener;
import tw.norratec.gulu.adapter.listeners.OnLoadListener;
import tw.norratec.gulu.adapter.listeners.OnMultiItemClickListeners;
import tw.norratec.gulu.contract.view.IUsersView;
import tw.norratec.gulu.enums.SearchType;
import tw.norratec.gulu.event.BindSocialAccountEvent;
import tw.norratec.gulu.event.FollowStatusChangeEvent;
import tw.norratec.gulu.event.ProfileChangeFollowStatusEvent;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.presenter.FollowingSuggestsPresenter;
import tw.norratec.gulu.reactnative.RNEventsManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.util.FirebaseHelper;
import tw.norratec.gulu.util.UiUtils;

/**
 * Serves as the IUsersView for FollowingSuggestsPresenter and uses the base class's empty, failed
 * and load-more footer helpers to show adapter state.
 */
public class FollowingSuggestsFragment extends BaseRecycleFragment implements IUsersView {

    /**
     * These views are found in onCreateView and used from onViewCreated onward.
     */
    private RecyclerView mRecycleView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar mToolbar;

    /**
     * Null until initialAdapter runs from onViewCreated, so the list callbacks below need the view
     * to exist first.
     */
    private FollowingSuggestsAdapter mAdapter;
    private FollowingSuggestsPresenter mPresenter;

    /**
     * Holds the one dialog this screen shows at a time; each show method dismisses the current one
     * before replacing it.
     */
    private MaterialDialog mMaterialDialog;

    public static FollowingSuggestsFragment newInstance() {
        Bundle args = new Bundle();
        FollowingSuggestsFragment fragment = new FollowingSuggestsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the same presenter serves a view that is torn
        // down and rebuilt. Bus registration here pairs with unregister in onDestroy.
        mPresenter = new FollowingSuggestsPresenter(getContext(), this);
        EventService.getInstance().register(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T extends BaseAdapter> T getAdapter() {
        // An unchecked cast: the caller's T must be FollowingSuggestsAdapter or a supertype, or
        // the cast fails where the result is used.
        return (T) mAdapter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base result is dropped; the layout inflated on the next line is the one returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.following_suggests_frag, container, false);
        mRecycleView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.following_suggests_swipeRefreshLayout);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).hiddenNavigationBar(true);
        // Order matters: the adapter is created and attached inside initialRecyclerView, so it
        // exists before the status view is set up and before presenter.start can deliver data.
        initialRecyclerView();
        initialToolbar();
        initAdapterStatusView();
        mPresenter.start();
        // The refresh spinner started by this gesture is stopped in showData, showEmptyView or
        // showErrorView.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.refreshData();
            }
        });
    }

    /**
     * A change in bound social accounts reloads the whole list, not one row.
     */
    @Subscribe
    public void onBindSocialAccountChanged(final BindSocialAccountEvent event) {
        mPresenter.refreshData();
    }

    /**
     * Keeps a row's follow button in step when the follow state changes on a profile screen.
     */
    @Subscribe
    public void onFollowStatusChange(ProfileChangeFollowStatusEvent event) {
        mAdapter.updateStatus(event.getUser());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventService.getInstance().unregister(this);
        ((MainActivity)getActivity()).hiddenNavigationBar(false);
    }

    private void initialRecyclerView() {
        initialAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecycleView.setAdapter(mAdapter);
    }

    private void initialAdapter() {
        // Starts with no rows; the first page arrives through showData.
        mAdapter = new FollowingSuggestsAdapter(getContext(),null,true);
        mAdapter.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // The isReload flag is ignored, so every load-more request asks the presenter for
                // the next page.
                mPresenter.loadMore();
            }

            @Override
            public void onReload() {

            }
        });
        // The presenter's social accounts are read once, when the adapter is built; a later
        // refresh does not pass them again.
        mAdapter.setUnBindSocialAccount(mPresenter.getSocialAccounts());
        mAdapter.setOnItemChildClickListener(R.id.follow_btn, new OnItemChildClickListener<User>() {
            @Override
            public void onItemChildClick(View view, User data, int position) {
                // The result comes back through notifyFollowButtonSetChanged on success or
                // showFollowErrorDialog on failure.
                mPresenter.updateStatus(data);
            }
        });
        mAdapter.setOnMultiItemClickListener(new OnMultiItemClickListeners<User>() {
            @Override
            public void onItemClick(View view, User user, int position, int viewType) {
                // View type 1 opens the screen for binding a social account, and type 2 opens the
                // tapped user's profile. Any other type does nothing.
                switch (viewType){
                    case 1:
                        // show bind social account fragment
                        BindSocialAccountFragment bindSocialAccountFragment = BindSocialAccountFragment.newInstance();
                        popTo(bindSocialAccountFragment,FollowingSuggestsFragment.this);
                        break;
                    case 2:
                        // click user => show user
                        FirebaseHelper.AnalyticsLog(getContext(), "追蹤推薦列表_觀看使用者");
                        UserFragment userFragment = UserFragment.newInstance(user.getId());
                        popTo(userFragment, FollowingSuggestsFragment.this);
                        break;
                }
            }
        });
    }

    private void initialToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_cancel);
        mToolbar.setTitle(R.string.search_user_placeholder);
        mToolbar.setTitleTextColor(
                ResourcesService
                        .getInstance(getContext())
                        .getColor(android.R.color.white));
        // The item is not checked, so any menu item opens the nearby search in user mode.
        // Returning false leaves the click unconsumed.
        mToolbar.inflateMenu(R.menu.search_menu);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel icon closes this screen by popping the back stack.
                getFragmentManager().popBackStack();
            }
        });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                SearchNearbyFragment searchNearbyFragment =
                        SearchNearbyFragment.newInstance(SearchType.users.getRawValue(),true);
                popTo(searchNearbyFragment,FollowingSuggestsFragment.this);
                return false;
            }
        });
    }

    @Override
    public void showEmptyView(String message) {
        // Stops the pull-to-refresh spinner only if a refresh is running, then hands the message
        // to the base empty view.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        popEmptyView(message);
    }

    @Override
    public void showErrorView(String message) {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Clears the existing rows first, so the failure view does not sit above stale data.
        mAdapter.cleanData();
        popLoadFailed(message);
    }

    @Override
    public void showLockLoadingToast(String message) {

    }

    @Override
    public void showLoadMoreProgress(String message) {
        // These load-more hooks map to the footer states: in progress, failed, and end of list.
        fadeInLoadMoreProgress();
    }

    @Override
    public void showData(List<User> data) {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // The full first page or refreshed list goes to setNewData, while showMore passes a
        // further page to setLoadMoreData.
        mAdapter.setNewData(data);
    }

    @Override
    public void showMore(List<User> data) {
        mAdapter.setLoadMoreData(data);
    }

    @Override
    public void showMoreFailed(String message) {
        fadeInLoadMoreFail();
    }

    @Override
    public void showNoMore() {
        fadeInLoadEnd();
    }

    @Override
    public void showProgressDialog(String message) {
        // Closes any open dialog first, so only one progress dialog is referenced and can be
        // dismissed later.
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.progressMaterialDialog(getContext(), message);
        mMaterialDialog.show();
    }

    @Override
    public void notifyFollowButtonSetChanged(User user) {
        // Closes the progress dialog, updates the row, then posts FollowStatusChangeEvent so other
        // subscribers can react.
        UiUtils.dismissDialog(mMaterialDialog);
        mAdapter.updateStatus(user);
        EventService.getInstance().post(new FollowStatusChangeEvent());

        // The host must be a BaseActivity. When it has no React context, the React Native side
        // gets no notice.
        ReactContext reactContext = ((BaseActivity) getActivity()).getReactContext();
        if (reactContext != null) {
            // FOLLOWING sends a follow event and NONE sends an unfollow event; any other status
            // sends nothing.
            if (user.getStatus() == User.Status.FOLLOWING) {
                RNEventsManager.didFollowUserEvent(reactContext);
            } else if (user.getStatus() == User.Status.NONE) {
                RNEventsManager.didUnfollowUserEvent(reactContext);
            }
        }
    }

    @Override
    public void showFollowErrorDialog(String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        // Replaces the progress dialog with an error dialog that shows the presenter's message.
        mMaterialDialog = UiUtils.materialDialog(getContext(), R.string.error_occurred, message);
        mMaterialDialog.show();
    }

}
