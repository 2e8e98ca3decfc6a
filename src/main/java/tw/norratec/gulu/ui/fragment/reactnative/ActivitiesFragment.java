/*
 * Shows a paged feed of records that ActivitiesPresenter loads and reports back through this
 * fragment's IBaseListView methods (showData, showMore, the empty, error and load-more states)
 * and, for like toggles, through IActivitiesListView. The fragment registers with EventService
 * from onCreate to onDestroy. Deletions, likes and dislikes posted elsewhere update single rows in
 * the adapter, while created or edited records reload the first page. Row and child taps push the
 * record, shop or liker screens with popTo. Like toggles are forwarded to React Native through
 * RNRecordEventsManager when the host activity has a ReactContext.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.ShopRecordsAdapter;
import tw.norratec.gulu.adapter.base.BaseAdapter;
import tw.norratec.gulu.adapter.listeners.OnItemChildClickListener;
import tw.norratec.gulu.adapter.listeners.OnLoadListener;
import tw.norratec.gulu.adapter.listeners.OnMultiItemClickListeners;
import tw.norratec.gulu.contract.view.IActivitiesListView;
import tw.norratec.gulu.contract.view.base.IBaseListView;
import tw.norratec.gulu.event.CreateNewShopRecordEvent;
import tw.norratec.gulu.event.DeleteShopRecordEvent;
import tw.norratec.gulu.event.DisLikeRecordEvent;
import tw.norratec.gulu.event.LikeRecordEvent;
import tw.norratec.gulu.event.UpdateShopRecordEvent;
import tw.norratec.gulu.model.Record;
import tw.norratec.gulu.presenter.ActivitiesPresenter;
import tw.norratec.gulu.presenter.UsersPresenter;
import tw.norratec.gulu.reactnative.RNRecordEventsManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.ui.fragment.BaseRecycleFragment;
import tw.norratec.gulu.ui.fragment.ShopRecordFragment;
import tw.norratec.gulu.ui.fragment.UsersFragment;
import tw.norratec.gulu.util.ToastUtils;

/**
 * Root of the ACTIVITY tab: the native activity feed (GET /activities) in pages, with pull to
 * refresh, load more and like toggles. It is native, not a React Native screen; it lives in this
 * package only because TabPage and TabContainerFragment import it from here.
 */
public class ActivitiesFragment extends BaseRecycleFragment implements IBaseListView<List<Record>>, IActivitiesListView {

    private Toolbar mToolbar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Created in onViewCreated and passed to the adapter as its last constructor argument.
     * onDestroy calls destroy on it.
     */
    private ActivitiesPresenter mPresenter;
    private ShopRecordsAdapter mAdapter;

    public static ActivitiesFragment newInstance() {
        Bundle args = new Bundle();
        ActivitiesFragment fragment = new ActivitiesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than with the view keeps events arriving while the view
        // is torn down on the back stack.
        EventService.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        mPresenter.destroy();
        // Mirrors the registration in onCreate, so the bus no longer holds this fragment once it
        // is destroyed.
        EventService.getInstance().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activities_frag, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh asks for the first page again. stopRefreshing in showData,
                // showEmptyView, showErrorView or showLockLoadingToast turns the spinner off.
                mPresenter.refreshData();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar.setTitle(R.string.tab_activities);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // This fragment is both the list view and the view told about like toggles.
        mPresenter = new ActivitiesPresenter(getContext(), this, this);
        // The adapter starts with null data. The first page arrives through showData after
        // mPresenter.start().
        mAdapter = new ShopRecordsAdapter(getContext(), null, true, ShopRecordsAdapter.Page.activity, mPresenter);
        mAdapter.setOnMultiItemClickListener(new OnMultiItemClickListeners<Record>() {
            @Override
            public void onItemClick(View view, Record data, int setType, int position) {
                showShopRecord(data.getId());
            }
        });
        mAdapter.setOnItemChildClickListener(R.id.rec_photos_stack, new OnItemChildClickListener<Record>() {
            @Override
            public void onItemChildClick(View view, Record data, int position) {
                showShopRecord(data.getId());
            }
        });
        mAdapter.setOnItemChildClickListener(R.id.rec_note_text, new OnItemChildClickListener<Record>() {
            @Override
            public void onItemChildClick(View view, Record data, int position) {
                showShopRecord(data.getId());
            }
        });
        mAdapter.setOnItemChildClickListener(R.id.rec_shop_name, new OnItemChildClickListener<Record>() {
            @Override
            public void onItemChildClick(View view, Record data, int position) {
                // The shop's pending flag is passed along with its id.
                ShopFragment shopFragment = ShopFragment.newInstance(data.getShop().getId(), data.getShop().isPending());
                popTo(shopFragment, ActivitiesFragment.this);
            }
        });
        mAdapter.setOnItemChildClickListener(R.id.likes, new OnItemChildClickListener<Record>() {
            @Override
            public void onItemChildClick(View view, Record data, int position) {
                UsersFragment fragment = null;
                // Activities and edited records have separate like lists.
                switch (data.getMode()) {
                    case UNEDITED:
                        fragment = UsersFragment.newInstance(String.valueOf(data.getId()), UsersPresenter.UserType.activityLikeUsers.getRawValue());
                        break;
                    case EDITED:
                        fragment = UsersFragment.newInstance(String.valueOf(data.getId()), UsersPresenter.UserType.recordLikeUsers.getRawValue());
                        break;
                }
                popTo(fragment, ActivitiesFragment.this);
            }
        });
        // The load listener has to be set before setAdapter, which installs the scroll listener.
        mAdapter.setOnLoadListener(mOnLoadListener);
        mRecyclerView.setAdapter(mAdapter);
        // start runs only after the adapter is set, so the presenter's first callbacks find
        // mAdapter ready.
        mPresenter.start();

        initAdapterStatusView();
    }

    /**
     * A field initializer, so it already exists when onViewCreated passes it to setOnLoadListener.
     */
    private OnLoadListener mOnLoadListener = new OnLoadListener() {
        @Override
        public void onLoadMore(boolean isScroll) {
            // isScroll is ignored. Every load-more request goes to the presenter the same way.
            mPresenter.loadMore();
        }

        @Override
        public void onReload() {
            // The loading view is shown before the presenter is asked to fetch again.
            popLoadingView();
            mPresenter.reloadData();
        }
    };

    @Override
    protected <T extends BaseAdapter> T getAdapter() {
        // Unchecked cast. The caller's T decides the type, and a mismatch surfaces as a
        // ClassCastException where the result is used.
        return (T) mAdapter;
    }

    @Subscribe
    public void onDeleteRecordSuccess(DeleteShopRecordEvent event) {
        // Removes the row with this record id without reloading the feed.
        mAdapter.delete(event.getRecordId());
    }

    @Subscribe
    public void onLikeRecord(LikeRecordEvent event) {
        // A like and a dislike both call updateLikeImage with the record id, so the adapter works
        // out the new image itself.
        mAdapter.updateLikeImage(event.getRecordId());
    }

    @Subscribe
    public void onDisLikeRecord(DisLikeRecordEvent event) {
        mAdapter.updateLikeImage(event.getRecordId());
    }

    /**
     * A new or edited record changes the feed, so it is loaded again from the first page.
     */
    @Subscribe
    public void onCreateRecord(CreateNewShopRecordEvent event) {
        mPresenter.refreshData();
    }

    @Subscribe
    public void onUpdateRecord(UpdateShopRecordEvent event) {
        mPresenter.refreshData();
    }

    private void stopRefreshing() {
        // The check makes this a no-op when no pull-to-refresh is running.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showData(List<Record> data) {
        stopRefreshing();
        // The loading row is dropped before setNewData replaces the whole list with this first
        // page.
        mAdapter.removeLoadingView();
        mAdapter.setNewData(data);
    }

    @Override
    public void showMore(List<Record> data) {
        // Appends a later page after the rows already shown.
        mAdapter.setLoadMoreData(data);
    }

    @Override
    public void showEmptyView(String message) {
        stopRefreshing();
        popEmptyView(message);
    }

    @Override
    public void showErrorView(String message) {
        stopRefreshing();
        // The loading row is removed before the failure view is shown.
        mAdapter.cleanData();
        mAdapter.removeLoadingView();
        popLoadFailed(message);
    }

    /**
     * message is not shown; only the footer progress appears.
     */
    @Override
    public void showLoadMoreProgress(String message) {
        fadeInLoadMoreProgress();
    }

    @Override
    public void showNoMore() {
        fadeInLoadEnd();
    }

    @Override
    public void showMoreFailed(String message) {
        // The message is not shown. Only the footer switches to its failure state.
        fadeInLoadMoreFail();
    }

    @Override
    public void showLockLoadingToast(String message) {
        // The spinner stops and the list is left as it was. The message appears only as a toast.
        stopRefreshing();
        ToastUtils.getInstance(getContext()).show(message);
    }

    @Override
    public void onLikeRecord(Integer recordId) {
        // The host activity is cast to BaseActivity. Without a ReactContext, the like is not
        // reported to JS.
        ReactContext reactContext = ((BaseActivity) getActivity()).getReactContext();
        if (reactContext != null)
            RNRecordEventsManager.didLikeRecordEvent(reactContext, recordId);
    }

    @Override
    public void onDislikeRecord(Integer recordId) {
        ReactContext reactContext = ((BaseActivity) getActivity()).getReactContext();
        if (reactContext != null)
            RNRecordEventsManager.didDislikeRecordEvent(reactContext, recordId);
    }

    /**
     * Shared by the row, photo stack and note taps, which all open the same record detail.
     */
    private void showShopRecord(int recordId) {
        ShopRecordFragment shopRecordFragment = ShopRecordFragment.newInstance(recordId);
        popTo(shopRecordFragment, ActivitiesFragment.this);
    }
}
