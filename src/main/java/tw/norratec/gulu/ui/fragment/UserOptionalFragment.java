/*
 * Shows one of three lists on a user profile (collections, shop records or record photos) in a
 * RecyclerView with swipe-to-refresh, chosen by an int argument. onViewCreated reads the
 * arguments, builds a matching presenter and adapter pair, keeps both in an OptionType holder,
 * attaches the adapter and starts the presenter. The presenter then calls back through the view
 * methods (showData, showMore, showErrorView and the rest) to fill or reset the adapter. Event-bus
 * subscriptions, registered in onCreate and dropped in onDestroy, keep the records and photos
 * lists in step with deletions and like changes made elsewhere. Swipe refresh and the adapter's
 * reload both go to the outer listener set through setSuperRefreshListener.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.ReactContext;
import com.google.common.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.CollectionsAdapter;
import tw.norratec.gulu.adapter.ShopRecordPhotosAdapter;
import tw.norratec.gulu.adapter.ShopRecordsAdapter;
import tw.norratec.gulu.adapter.base.BaseAdapter;
import tw.norratec.gulu.adapter.listeners.OnItemChildClickListener;
import tw.norratec.gulu.adapter.listeners.OnItemClickListener;
import tw.norratec.gulu.adapter.listeners.OnLoadListener;
import tw.norratec.gulu.contract.presenter.BaseUserPresenter;
import tw.norratec.gulu.contract.presenter.IListPresenter;
import tw.norratec.gulu.contract.view.IActivitiesListView;
import tw.norratec.gulu.contract.view.IUserOptionView;
import tw.norratec.gulu.event.DeleteShopRecordEvent;
import tw.norratec.gulu.event.DisLikeRecordEvent;
import tw.norratec.gulu.event.LikeRecordEvent;
import tw.norratec.gulu.model.Collection;
import tw.norratec.gulu.model.Record;
import tw.norratec.gulu.model.RecordPhoto;
import tw.norratec.gulu.presenter.UserActivitiesRecordPresenter;
import tw.norratec.gulu.presenter.UserCollectionsPresenter;
import tw.norratec.gulu.presenter.UserShopRecordPhotosPresenter;
import tw.norratec.gulu.presenter.UsersPresenter;
import tw.norratec.gulu.reactnative.RNRecordEventsManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.FirebaseHelper;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.ToastUtils;
import tw.norratec.gulu.viewholder.ViewHolder;

public class UserOptionalFragment extends BaseRecycleFragment implements IUserOptionView, IActivitiesListView {

    private static final String TAG = LogUtils.makeLogTag(UserOptionalFragment.class);
    /**
     * Bundle keys that newInstance writes and onViewCreated reads back.
     */
    private static final String OPTION_TYPE = "option_type";
    private static final String USER_ID = "user_id";

    /**
     * Option codes stored under OPTION_TYPE; they decide which list onViewCreated builds and which
     * concrete adapter class the event handlers cast to.
     */
    public static final int FAVE = 0;
    public static final int RECORDS = 1;
    public static final int PHOTOS = 2;

    /**
     * Holds the current presenter and adapter pair: filled by one of the recyclerViewOf methods,
     * and emptied in onDestroy.
     */
    private OptionType mOptionType = new OptionType();
    private BaseOptionFragment.OnRefreshListener mSuperRefreshListener;
    private RecyclerView mRecyclerView;
    /**
     * Set in onViewCreated: me when no user id was passed, user otherwise.
     */
    private BaseUserPresenter.Owner owner;
    /**
     * Copy of the OPTION_TYPE argument, read in onViewCreated; the event handlers switch on it to
     * know which adapter class getAdapter returns.
     */
    private int type;
    private MaterialDialog mMaterialDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Inflated once per view creation and handed to the adapter as its failure view when
     * showForbiddenView is called.
     */
    private View mForbiddenView;

    /**
     * A null user_id is stored as is; onViewCreated reads its absence as the signed-in user's own
     * profile.
     */
    public static UserOptionalFragment newInstance(int option_type, @Nullable String user_id) {
        Bundle args = new Bundle();
        args.putInt(OPTION_TYPE, option_type);
        args.putString(USER_ID, user_id);

        UserOptionalFragment fragment = new UserOptionalFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than with the view, so the @Subscribe handlers stay subscribed
        // for the whole fragment lifetime until onDestroy unregisters them.
        EventService.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        // The presenter must be destroyed before clear(), because clear() drops the only reference
        // to it.
        mOptionType.getPresenter().destroy();
        mOptionType.clear();
        EventService.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * The deleted record's id is removed from the records or photos adapter; a FAVE list has no
     * matching case and ignores the event. Each cast depends on type matching the adapter built in
     * onViewCreated.
     */
    @Subscribe
    public void onDeleteRecordSuccess(DeleteShopRecordEvent event) {
        switch (type) {
            case RECORDS:
                ((ShopRecordsAdapter) getAdapter()).delete(event.getRecordId());
                break;
            case PHOTOS:
                ((ShopRecordPhotosAdapter) getAdapter()).delete(event.getRecordId());
                break;
        }
    }

    /**
     * Like and dislike events both just redraw the like image of that record, and only when the
     * records list is shown.
     */
    @Subscribe
    public void onLikeRecord(LikeRecordEvent event) {
        if (type == RECORDS) {
            ((ShopRecordsAdapter) getAdapter()).updateLikeImage(event.getRecordId());
        }
    }

    @Subscribe
    public void onDisLikeRecord(DisLikeRecordEvent event) {
        if (type == RECORDS) {
            ((ShopRecordsAdapter) getAdapter()).updateLikeImage(event.getRecordId());
        }
    }

    /**
     * Both swipe refresh and the adapter's reload call this listener, so the owning fragment has
     * to set it before either can fire.
     */
    public void setSuperRefreshListener(BaseOptionFragment.OnRefreshListener listener) {
        mSuperRefreshListener = listener;
    }

    /**
     * Unchecked generic cast: the caller's expected adapter type is not checked here, so a wrong
     * expectation fails with ClassCastException where the result is used.
     */
    @Override
    protected <T extends BaseAdapter> T getAdapter() {
        return (T) mOptionType.getAdapter();
    }

    /**
     * Asks the current presenter for fresh data; the result arrives later through showData or
     * showEmptyView.
     */
    public void reload() {
        mOptionType.getPresenter().refreshData();
    }

    /**
     * Passed only to the collections presenter; when its Google photo loading finishes the whole
     * list is redrawn.
     */
    private UserCollectionsPresenter.GooglePhotosListener mGooglePhotosListener = new UserCollectionsPresenter.GooglePhotosListener() {
        @Override
        public void onGooglePhotoComplete() {
            getAdapter().notifyDataSetChanged();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class still runs its setup, but the view it returns is discarded in favour of
        // this fragment's own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.user_option_frag, container, false);
        // Inflated with attachToRoot false so it is not added to the container; it is only shown
        // through the adapter.
        mForbiddenView = inflater.inflate(R.layout.forbidden_layout, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.option_swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSuperRefreshListener.onRefresh();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type = getArguments().getInt(OPTION_TYPE);
        String user_id = getArguments().getString(USER_ID);

        // No user id means the current user's own profile
        if (user_id == null) {
            owner = BaseUserPresenter.Owner.me;
        } else {
            owner = BaseUserPresenter.Owner.user;
        }

        // When the view is recreated while the fragment instance survives, the old presenter is
        // stopped before a new one replaces it.
        if (mOptionType.getPresenter() != null) {
            mOptionType.getPresenter().destroy();
        }

        // Each branch creates a presenter, an adapter and a layout manager and stores the pair in
        // mOptionType.
        switch (type) {
            case FAVE:
                recyclerViewOfFaves(user_id);
                break;
            case RECORDS:
                recyclerViewOfRecords(user_id);
                break;
            case PHOTOS:
                recyclerViewOfPhotos(user_id);
                break;
        }

        // The load listener and adapter are attached before start() so the presenter's first
        // results land in an adapter already on screen.
        mOptionType.getAdapter().setOnLoadListener(mOnLoadListener);
        mRecyclerView.setAdapter(mOptionType.getAdapter());
        mOptionType.getPresenter().start();
        notifyLayout();

        initAdapterStatusView();
    }

    /**
     * onLoadMore ignores isReload and always asks for the next page; onReload shows the loading
     * view and then delegates to the parent's refresh.
     */
    private OnLoadListener mOnLoadListener = new OnLoadListener() {
        @Override
        public void onLoadMore(boolean isReload) {
            mOptionType.getPresenter().loadMore();
        }

        @Override
        public void onReload() {
            popLoadingView();
            mSuperRefreshListener.onRefresh();
        }
    };

    /**
     * Vertical list of shop records. The fragment is passed twice to the presenter, once as each
     * view interface, and the adapter also gets the presenter; it starts with null data until
     * showData arrives.
     */
    private void recyclerViewOfRecords(@Nullable String user_id) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        UserActivitiesRecordPresenter presenter = new UserActivitiesRecordPresenter(getContext(), user_id, this, this);
        ShopRecordsAdapter adapter = new ShopRecordsAdapter(getContext(), null, true, ShopRecordsAdapter.Page.profile, presenter);
        // Tapping the photo stack or the note text both log the same analytics event and open that
        // record.
        adapter.setOnItemChildClickListener(R.id.rec_photos_stack, new OnItemChildClickListener<Record>() {
            @Override
            public void onItemChildClick(View view, Record data, int position) {
                FirebaseHelper.AnalyticsLog(getContext(), "使用者頁面_點擊評論");
                showShopRecord(data.getId());
            }
        });
        adapter.setOnItemChildClickListener(R.id.rec_note_text, new OnItemChildClickListener<Record>() {
            @Override
            public void onItemChildClick(View view, Record data, int position) {
                FirebaseHelper.AnalyticsLog(getContext(), "使用者頁面_點擊評論");
                showShopRecord(data.getId());
            }
        });
        // The shop name opens the shop page, carrying the shop's pending flag.
        adapter.setOnItemChildClickListener(R.id.rec_shop_name, new OnItemChildClickListener<Record>() {
            @Override
            public void onItemChildClick(View view, Record data, int position) {
                showShopInfo(data.getShop().getId(), data.getShop().isPending());
            }
        });
        adapter.setOnItemChildClickListener(R.id.likes, new OnItemChildClickListener<Record>() {
            @Override
            public void onItemChildClick(View view, Record data, int position) {
                // The record's mode picks the liker list: UNEDITED records show activity likers,
                // EDITED records show record likers, both keyed by the record id as a string.
                UsersFragment fragment = null;
                switch (data.getMode()) {
                    case UNEDITED:
                        fragment = UsersFragment.newInstance(String.valueOf(data.getId()), UsersPresenter.UserType.activityLikeUsers.getRawValue());
                        break;
                    case EDITED:
                        fragment = UsersFragment.newInstance(String.valueOf(data.getId()), UsersPresenter.UserType.recordLikeUsers.getRawValue());
                        break;
                }

                // Navigation goes through the parent fragment, which must be a BaseFragment for
                // this cast to succeed.
                popTo(fragment, (BaseFragment) getParentFragment());
            }
        });
        mOptionType.initial(presenter, adapter);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void recyclerViewOfPhotos(@Nullable String user_id) {
        // Photos are laid out in a three-column grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);

        UserShopRecordPhotosPresenter presenter = new UserShopRecordPhotosPresenter(getContext(), user_id, this);
        ShopRecordPhotosAdapter adapter = new ShopRecordPhotosAdapter(getContext(), null, true);
        adapter.setOnItemChildClickListener(R.id.shop_photo_item, new OnItemChildClickListener<RecordPhoto>() {
            @Override
            public void onItemChildClick(View view, RecordPhoto data, int position) {
                FirebaseHelper.AnalyticsLog(getContext(), "使用者頁面_點擊評論照片");
                // A photo opens the record it belongs to, via its record id.
                showShopRecord(data.getRecordId());
            }
        });
        mOptionType.initial(presenter, adapter);
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    private void recyclerViewOfFaves(@Nullable String user_id) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Collections use a vertical list; the item click opens the collected shop and link clicks
        // open the URL in a browser.
        CollectionsAdapter adapter = new CollectionsAdapter(getContext(), null, true);

        mOptionType.initial(new UserCollectionsPresenter(getContext(), user_id, this, mGooglePhotosListener), adapter);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        adapter.setOnItemClickListener(new OnItemClickListener<Collection>() {
            @Override
            public void onItemClick(ViewHolder viewHolder, Collection data, int position) {
                FirebaseHelper.AnalyticsLog(getContext(), "使用者頁面_點擊收藏");
                showShopInfo(data.getShop().getId(), data.getShop().isPending());
            }
        });

        adapter.setOnLinkClickListener(new CollectionsAdapter.OnLinkClickListener() {
            @Override
            public void onClick(String url) {
                ActivityUtils.launchWebsite(getActivity(), url);
            }
        });
    }

    /**
     * Forces a fresh layout pass after the layout manager and adapter were swapped.
     */
    private void notifyLayout() {
        mRecyclerView.requestLayout();
    }

    @Override
    public void showEmptyView(String msg) {
        // Every presenter callback that ends a load first stops the swipe spinner if it is
        // running.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        popEmptyView(msg);
    }

    @Override
    public void showErrorView(String msg) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // On error, old rows and the loading row are cleared before the failure view shows;
        // nothing happens when no adapter exists.
        if (mOptionType.getAdapter() != null) {
            mOptionType.getAdapter().cleanData();
            mOptionType.getAdapter().removeLoadingView();
            popLoadFailed(msg);
        }
    }

    @Override
    public void showForbiddenView(String msg) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (mOptionType.getAdapter() != null) {
            // The shared forbidden view becomes the adapter's failure view, and its text is set to
            // the given message.
            mOptionType.getAdapter().cleanData();
            mOptionType.getAdapter().setLoadFailedView(mForbiddenView);
            ((TextView) mForbiddenView.findViewById(R.id.forbidden_text)).setText(msg);
        }
    }


    @Override
    public void showLockLoadingToast(String msg) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Only a toast is shown; the list contents are left as they are.
        ToastUtils.getInstance(getContext()).show(msg);
    }

    @Override
    public void showLoadMoreProgress(String msg) {
        // The message is ignored; only the load-more progress row fades in.
        fadeInLoadMoreProgress();
    }

    @Override
    public void showData(Object data) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The loading row is removed, then the whole data set is replaced; data is cast to a raw
        // List, so its items must match the adapter's item type.
        mOptionType.getAdapter().removeLoadingView();
        mOptionType.getAdapter().setNewData((List) data);
    }

    @Override
    public void showMore(Object data) {
        // Appends a page to the existing rows instead of replacing them.
        mOptionType.getAdapter().setLoadMoreData((List) data);
    }

    @Override
    public void showMoreFailed(String msg) {
        fadeInLoadMoreFail();
    }

    @Override
    public void showNoMore() {
        fadeInLoadEnd();
    }

    /**
     * Forwards a like to the React Native side only when the activity, which must be a
     * BaseActivity, has a ReactContext; otherwise it does nothing.
     */
    @Override
    public void onLikeRecord(Integer recordId) {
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
     * Runnable that appends a page later; both references are weak, so if the holder or the data
     * has been collected by then, run() does nothing.
     */
    private static class DoneLoadMore implements Runnable {
        private WeakReference<OptionType> ot;
        private WeakReference<Object> mData;

        public DoneLoadMore(OptionType _ot, Object data) {
            ot = new WeakReference<>(_ot);
            mData = new WeakReference<Object>(data);
        }

        @Override
        public void run() {
            OptionType _ot = ot.get();
            Object _mData = mData.get();

            if (_ot != null && _mData != null) {
                _ot.getAdapter().setLoadMoreData((List) _mData);
            }
        }
    }

    /**
     * Non-static inner holder, so it pairs one presenter with the adapter it feeds; getPresenter
     * and getAdapter return null after clear().
     */
    private class OptionType {
        private IListPresenter presenter;
        private BaseAdapter adapter;

        protected void initial(IListPresenter _presenter, BaseAdapter _adapter) {
            presenter = _presenter;
            adapter = _adapter;
        }

        protected void clear() {
            presenter = null;
            adapter = null;
        }

        public IListPresenter getPresenter() {
            return presenter;
        }

        public BaseAdapter getAdapter() {
            return adapter;
        }
    }

    /**
     * Opens the record page through the parent fragment's navigation.
     */
    private void showShopRecord(int rec_id) {
        ShopRecordFragment shopRecordFragment = ShopRecordFragment.newInstance(rec_id);
        popTo(shopRecordFragment, (BaseFragment) getParentFragment());
    }

    /**
     * Opens the React Native shop page, passing whether the shop is still pending.
     */
    private void showShopInfo(int shop_id, boolean isPending) {
        ShopFragment shopFragment = ShopFragment.newInstance(shop_id, isPending);
        popTo(shopFragment, (BaseFragment) getParentFragment());
    }
}
