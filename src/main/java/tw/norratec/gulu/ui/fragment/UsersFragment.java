/*
 * Shows a list of users of one kind (the type argument, plus an optional user id) in a
 * pull-to-refresh list, and lets the user follow or unfollow people from it. A UsersPresenter
 * loads the data and calls back through the IUsersView methods here, which fill the UsersAdapter
 * and stop the refresh spinner. The adapter must exist before the presenter starts, because every
 * data callback writes to it. Follow changes are shown in the row, posted on the event bus, and
 * forwarded to React Native. The fragment listens on the bus from onCreate to onDestroy for follow
 * changes made on a profile screen.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.ReactContext;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.UsersAdapter;
import tw.norratec.gulu.adapter.base.BaseAdapter;
import tw.norratec.gulu.adapter.listeners.OnItemChildClickListener;
import tw.norratec.gulu.adapter.listeners.OnItemClickListener;
import tw.norratec.gulu.adapter.listeners.OnLoadListener;
import tw.norratec.gulu.contract.view.IUsersView;
import tw.norratec.gulu.enums.SearchType;
import tw.norratec.gulu.event.FollowStatusChangeEvent;
import tw.norratec.gulu.event.ProfileChangeFollowStatusEvent;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.presenter.UsersPresenter;
import tw.norratec.gulu.reactnative.RNEventsManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.util.UiUtils;
import tw.norratec.gulu.viewholder.ViewHolder;

public class UsersFragment extends BaseRecycleFragment implements IUsersView, OnLoadListener {
    /**
     * Argument keys; ID is only written by the two-argument factory, so without it the presenter
     * receives a null id.
     */
    private static final String ID = "id";
    private static final String TYPE = "type";

    /**
     * Created in onCreate from the arguments and destroyed in onDestroy; the adapter and toolbar
     * read its type and current user id.
     */
    private UsersPresenter mPresenter;

    private RecyclerView mRecyclerView;

    private UsersAdapter mAdapter;

    private Toolbar mToolbar;

    /**
     * Holds at most one dialog at a time: every show path dismisses the previous one before
     * replacing it, and onDestroy dismisses the last one.
     */
    private MaterialDialog mMaterialDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static UsersFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        UsersFragment fragment = new UsersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this form when the list belongs to a specific user, such as that user's followers; the
     * id is passed to the presenter together with the type.
     */
    public static UsersFragment newInstance(String id, int type) {
        Bundle args = new Bundle();
        args.putString(ID, id);
        args.putInt(TYPE, type);
        UsersFragment fragment = new UsersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected <T extends BaseAdapter> T getAdapter() {
        // Unchecked cast: a caller that asks for any adapter type other than UsersAdapter gets a
        // ClassCastException where it uses the result.
        return (T) mAdapter;
    }

    public UsersFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be built through a newInstance
        // factory and not the bare constructor.
        mPresenter = new UsersPresenter(getContext(), this, getArguments().getInt(TYPE), getArguments().getString(ID));
        EventService.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.users_frag, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the adapter is built first, then the status views, then the toolbar, and
        // only then does the presenter start. Its callbacks use mAdapter and mSwipeRefreshLayout,
        // so they must already be set.
        initialRecyclerView();
        initAdapterStatusView();
        initialToolbar();
        mPresenter.start();

        // Set up the refresh listener
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh ends when one of the show methods turns the spinner off.
                mPresenter.refreshData();
            }
        });
    }

    @Subscribe
    public void onFollowStatusChange(ProfileChangeFollowStatusEvent event) {
        // Refreshes the matching row when the follow status was changed on another screen, so the
        // button state stays in sync.
        mAdapter.updateStatus(event.getUser());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiUtils.dismissDialog(mMaterialDialog);
        mPresenter.destroy();
        EventService.getInstance().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    private void initialToolbar() {
        //初始化
        mToolbar.setTitle(mPresenter.getToolbarTitle());
        // Only the four follower/following list types get the search menu; all other types keep a
        // plain toolbar.
        switch (mPresenter.getType()) {
            // 在關注 Tab 中我們會加上搜尋
            case userFollowers:
            case userFollowing:
            case meFollowers:
            case meFollowing:
                mToolbar.inflateMenu(R.menu.search_menu);
                mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Opens a user search (SearchType.users) on top of this list. Returning
                        // false reports that the click was not consumed.
                        SearchNearbyFragment searchNearbyFragment = SearchNearbyFragment.newInstance(SearchType.users.getRawValue(), true);
                        popTo(searchNearbyFragment, UsersFragment.this);
                        return false;
                    }
                });
                break;
            default:
                break;
        }
        mToolbar.setNavigationIcon(R.drawable.ic_cancel);
        mToolbar.setTitleTextColor(ResourcesService.getInstance(getContext()).getColor(android.R.color.white));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing simply pops the back stack, returning to whatever fragment was shown
                // before.
                getFragmentManager().popBackStack();
            }
        });
    }

    private void initialRecyclerView() {
        initialAdapter();
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    private void initialAdapter() {
        // Starts with no data (null); rows arrive later through setNewData. The type and current
        // user id let the adapter draw each row's follow button.
        mAdapter = new UsersAdapter(getContext(), null, true);
        mAdapter.setType(mPresenter.getType());
        mAdapter.setMeId(mPresenter.getMeId());
        mAdapter.setOnLoadListener(this);
        mAdapter.setOnItemClickListener(new OnItemClickListener<User>() {
            @Override
            public void onItemClick(ViewHolder viewHolder, User data, int position) {
                popToProfileFragment(data);
            }
        });
        // Only taps on the follow_btn child go to the presenter. A tap anywhere else in the row
        // opens the profile through the item listener above.
        mAdapter.setOnItemChildClickListener(R.id.follow_btn, new OnItemChildClickListener<User>() {
            @Override
            public void onItemChildClick(View view, User data, int position) {
                mPresenter.updateStatus(data);
            }
        });
    }

    @Override
    public void showEmptyView(String message) {
        // Every final state (data, empty, error, no more) turns off the pull-to-refresh spinner;
        // the load-more progress and failure states leave it alone.
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        popEmptyView(message);
    }

    @Override
    public void showErrorView(String message) {
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        popLoadFailed(message);
    }

    @Override
    public void showLockLoadingToast(String message) {

    }

    @Override
    public void showLoadMoreProgress(String message) {
        fadeInLoadMoreProgress();
    }

    @Override
    public void showData(List<User> data) {
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        // setNewData replaces the whole list after a first load or refresh, while showMore appends
        // the next page through setLoadMoreData.
        mAdapter.setNewData(data);
    }

    @Override
    public void showMore(List<User> data) {
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.setLoadMoreData(data);
    }

    @Override
    public void showMoreFailed(String message) {
        fadeInLoadMoreFail();
    }

    @Override
    public void showNoMore() {
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        fadeInLoadEnd();
    }

    @Override
    public void onLoadMore(boolean isReload) {
        // isReload is ignored; paging state is kept by the presenter.
        mPresenter.loadMore();
    }

    @Override
    public void onReload() {
        // Shows the loading view before asking the presenter to load again, so the user sees
        // progress until showData, showEmptyView or showErrorView replaces it.
        popLoadingView();
        mPresenter.reloadData();
    }

    @Override
    public void showProgressDialog(String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.progressMaterialDialog(getContext(), message);
        mMaterialDialog.show();
    }

    @Override
    public void notifyFollowButtonSetChanged(User user) {
        // Closes the progress dialog opened for the follow request, then updates the row and tells
        // other screens through FollowStatusChangeEvent.
        UiUtils.dismissDialog(mMaterialDialog);
        mAdapter.updateStatus(user);
        EventService.getInstance().post(new FollowStatusChangeEvent());
        // Assumes the host activity is a BaseActivity. React Native is told only when a React
        // context exists: FOLLOWING sends a follow event, NONE an unfollow event, and any other
        // status sends nothing.
        ReactContext reactContext = ((BaseActivity) getActivity()).getReactContext();
        if (reactContext != null) {
            if (user.getStatus() == User.Status.FOLLOWING)
                RNEventsManager.didFollowUserEvent(reactContext);
            else if (user.getStatus() == User.Status.NONE)
                RNEventsManager.didUnfollowUserEvent(reactContext);
        }
    }

    @Override
    public void showFollowErrorDialog(String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.materialDialog(getContext(), null, message);
        mMaterialDialog.show();
    }

    public void popToProfileFragment(User user) {
        // Tapping your own row does nothing, so you never open a profile of yourself from here.
        // The user id must be non-null.
        if (!user.getId().equals(mPresenter.getMeId())) {
            UserFragment userFragment = UserFragment.newInstance(user.getId());
            popTo(userFragment, this);
        }
    }
}
