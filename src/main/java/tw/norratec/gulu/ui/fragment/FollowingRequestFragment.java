/*
 * Lists pending follow requests page by page, with swipe to refresh, load more, and accept, deny
 * or open-profile actions on each row. The presenter drives loading and calls back through the
 * IFollowingRequestView methods, which update the adapter or its empty, error and load-more
 * states. Accept and deny go through a progress dialog. When the presenter reports the updated
 * user, that dialog is dismissed, the row is updated and a FollowingRequestEvent is posted through
 * EventService. At most one dialog is held, in mMaterialDialog. The fragment stays registered with
 * EventService from onCreate until onDestroy, when the dialog is dismissed and the presenter is
 * destroyed.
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
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.FollowingRequestsAdapter;
import tw.norratec.gulu.adapter.base.BaseAdapter;
import tw.norratec.gulu.adapter.listeners.OnItemChildClickListener;
import tw.norratec.gulu.adapter.listeners.OnLoadListener;
import tw.norratec.gulu.contract.view.IFollowingRequestView;
import tw.norratec.gulu.event.FollowingRequestEvent;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.presenter.FollowingRequestPresenter;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.util.UiUtils;

public class FollowingRequestFragment extends BaseRecycleFragment implements IFollowingRequestView {

    private RecyclerView mRecyclerView;
    private FollowingRequestsAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar mToolbar;
    private FollowingRequestPresenter mPresenter;
    private MaterialDialog mMaterialDialog;
    /**
     * One listener serves all three clickable child views and tells them apart by the id of the
     * view that was tapped; ids not listed are ignored.
     */
    private OnItemChildClickListener<User> mOnItemChildClickListener = new OnItemChildClickListener<User>() {
        @Override
        public void onItemChildClick(View view, User user, int position) {
            switch (view.getId()) {
                case R.id.accept_btn:
                    mPresenter.accept(user);
                    break;
                case R.id.deny_btn:
                    mPresenter.deny(user);
                    break;
                case R.id.user_layout:
                    mPresenter.selectedUser(user);
                    break;
            }
        }
    };

    public static FollowingRequestFragment newInstance() {
        Bundle args = new Bundle();
        FollowingRequestFragment fragment = new FollowingRequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected <T extends BaseAdapter> T getAdapter() {
        // The cast is unchecked, so a caller that asks for any type other than a
        // FollowingRequestsAdapter gets a ClassCastException where it uses the result.
        return (T) mAdapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new FollowingRequestPresenter(getContext(), this);
        EventService.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.following_requests_frag, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is started last so that the adapter and status views already exist when
        // showData or the empty or error callbacks arrive.
        initialToolbar();
        initialRecyclerView();
        initAdapterStatusView();
        mPresenter.start();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.refreshData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiUtils.dismissDialog(mMaterialDialog);
        mPresenter.destroy();
        EventService.getInstance().unregister(this);
    }

    private void initialRecyclerView() {
        initialAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initialAdapter() {
        // The adapter starts with no data; rows arrive later through setNewData in showData.
        mAdapter = new FollowingRequestsAdapter(getContext(), null, true);
        mAdapter.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                // The isReload flag is not used; every load-more request asks the presenter for
                // the next page.
                mPresenter.loadMore();
            }

            @Override
            public void onReload() {

            }
        });
        // The same listener instance is registered separately for each child view id it handles.
        mAdapter.setOnItemChildClickListener(R.id.deny_btn, mOnItemChildClickListener);
        mAdapter.setOnItemChildClickListener(R.id.accept_btn, mOnItemChildClickListener);
        mAdapter.setOnItemChildClickListener(R.id.user_layout, mOnItemChildClickListener);
    }

    private void initialToolbar() {
        mToolbar.setTitle(R.string.following_request);
        mToolbar.setNavigationIcon(R.drawable.native_back_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStack is asynchronous, so the pop happens on a later main-thread pass,
                // not inside this click.
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void showEmptyView(String msg) {
        // The refresh spinner is stopped in each outcome that ends a full load (empty, error or
        // data); showMore leaves it alone because paging does not start it.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        popEmptyView(msg);
    }

    @Override
    public void showErrorView(String msg) {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        popLoadFailed(msg);
    }

    @Override
    public void showLockLoadingToast(String message) {
    }

    @Override
    public void showLoadMoreProgress(String msg) {
        fadeInLoadMoreProgress();
    }

    @Override
    public void showData(List<User> users) {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mAdapter.setNewData(users);
    }

    @Override
    public void showMore(List<User> users) {
        // Appends the next page to the rows already shown instead of replacing them.
        mAdapter.setLoadMoreData(users);
    }

    @Override
    public void showMoreFailed(String msg) {
        fadeInLoadMoreFail();
    }

    @Override
    public void showNoMore() {
        fadeInLoadEnd();
    }

    @Override
    public void updateUserStatus(User user) {
        // Closes the progress dialog opened for the accept or deny request before the row is
        // updated.
        UiUtils.dismissDialog(mMaterialDialog);
        mAdapter.updateItem(user);
        // The event lets other components registered with EventService react after a request has
        // been accepted or denied.
        EventService.getInstance().post(new FollowingRequestEvent());
    }

    @Override
    public void showProgressDialog(String title) {
        // Any earlier dialog is dismissed first, so only the newest one is held and shown.
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.progressMaterialDialog(getContext(), title);
        mMaterialDialog.show();
    }

    @Override
    public void showErrorDialog(String message) {
        // Replaces the progress dialog of the failed request.
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.materialDialog(getContext(), R.string.following_request, message);
        mMaterialDialog.show();
    }

    @Override
    public void showUser(String userId) {
        // Opens the profile of the user whose row was tapped, using the id the presenter provides.
        UserFragment userFragment = UserFragment.newInstance(userId);
        popTo(userFragment, FollowingRequestFragment.this);
    }
}
