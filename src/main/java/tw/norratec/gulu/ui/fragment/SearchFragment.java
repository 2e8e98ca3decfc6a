/*
 * Shows shop or user search results for a query, set up by one of three factories that store the
 * query, search type, mode and a place filter in the arguments. onCreate reads these back and
 * picks a SearchPresenter constructor by place filter. onViewCreated builds the list and runs the
 * first search, and the presenter answers through the ISearchView callbacks, which fill or extend
 * the SearchAdapter or show the empty, error and end states. After each answer the search bar
 * reopens with the last query, and closing it then pops this fragment. A tapped row is saved to
 * history and then passed to clickUser or clickShop; in pick mode a shop is posted as an event
 * instead.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.SearchAdapter;
import tw.norratec.gulu.adapter.base.BaseAdapter;
import tw.norratec.gulu.adapter.listeners.OnLoadListener;
import tw.norratec.gulu.adapter.listeners.OnManualLoadListener;
import tw.norratec.gulu.adapter.listeners.OnMultiItemClickListeners;
import tw.norratec.gulu.contract.view.ISearchView;
import tw.norratec.gulu.enums.CreateType;
import tw.norratec.gulu.enums.SearchShopMode;
import tw.norratec.gulu.enums.SearchType;
import tw.norratec.gulu.enums.ShopMode;
import tw.norratec.gulu.event.CreateNewShopEvent;
import tw.norratec.gulu.event.ShopSelectedEvent;
import tw.norratec.gulu.model.Place;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.presenter.SearchPresenter;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.ui.activity.CreateActivity;
import tw.norratec.gulu.ui.fragment.reactnative.EditCollectionFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.ToastUtils;

public class SearchFragment extends BaseSearchFragment implements ISearchView {

    private final static String TAG = LogUtils.makeLogTag(SearchFragment.class.getSimpleName());

    private final static String SEARCH_MODE = "search_mode";

    /**
     * Argument keys. Each factory fills only the keys its search needs, and onCreate reads the
     * rest as 0 or 0.0.
     */
    private static final String PLACE_ID = "place_id";
    private static final String FILTER_PLACE_TYPE = "filter_place_type";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private static final String QUERY_TEXT = "query_text";

    private SearchPresenter mSearchPresenter;

    /**
     * Place filter read from the arguments; only the fields that match mPlaceType are passed to
     * the presenter.
     */
    private Integer mPlaceId;
    private Place.ContentType mPlaceType;
    private Double mLat;
    private Double mLng;

    private String queryText;
    private SearchType mSearchType;

    /**
     * Set by retainPreviousQuery once a result or an empty result is shown, and cleared on submit;
     * while it is set, closing the search view pops this fragment off the back stack.
     */
    private boolean canGoBack = false;

    private TextView mEmptyTextView;
    private View mSearchEmptyResultView;
    private Button mCreateCustomShopBtn;

    private SearchAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipRefreshLayout;
    private DividerItemDecoration mDividerItemDecoration;

    private SearchShopMode mMode;

    /**
     * Searches around a coordinate. The filter is fixed to selfDefined, which makes onCreate use
     * the presenter constructor that takes lat and lng; putDouble unboxes both, so neither may be
     * null.
     */
    public static SearchFragment newInstance(Double lat, Double lng, String queryText, SearchType searchType, SearchShopMode mode) {

        Bundle bundle = new Bundle();
        bundle.putString(QUERY_TEXT, queryText);
        bundle.putInt("search_type", searchType.getRawValue());
        bundle.putInt(SEARCH_MODE, mode.getIndex());
        bundle.putInt(FILTER_PLACE_TYPE, Place.ContentType.selfDefined.getRawValue());
        bundle.putDouble(LAT, lat);
        bundle.putDouble(LNG, lng);
        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    /**
     * Searches within a known place. onCreate passes placeId to the presenter only when placeType
     * is city, district or hotspot; any other type gets the constructor without a place.
     */
    public static SearchFragment newInstance(int placeId, Place.ContentType placeType, String queryText, SearchType searchType, SearchShopMode mode) {

        Bundle bundle = new Bundle();
        bundle.putString(QUERY_TEXT, queryText);
        bundle.putInt("search_type", searchType.getRawValue());
        bundle.putInt(SEARCH_MODE, mode.getIndex());
        bundle.putInt(FILTER_PLACE_TYPE, placeType.getRawValue());
        bundle.putInt(PLACE_ID, placeId);
        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    /**
     * Query-only search. Non-user searches store the nearby filter, which leads to the type-only
     * presenter constructor. User searches store no filter, so onCreate reads the fallback -1 but
     * never switches on it.
     */
    public static SearchFragment newInstance(String queryText, SearchType searchType, SearchShopMode mode) {

        Bundle bundle = new Bundle();
        if (searchType != SearchType.users) {
            bundle.putInt(FILTER_PLACE_TYPE, Place.ContentType.nearby.getRawValue());
        }
        bundle.putString(QUERY_TEXT, queryText);
        bundle.putInt("search_type", searchType.getRawValue());
        bundle.putInt(SEARCH_MODE, mode.getIndex());
        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_frag;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected void onClickToolbar() {

    }

    /**
     * The cast is unchecked: a caller asking for a type other than SearchAdapter fails only where
     * the result is used, and before initialAdapter runs this returns null.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected <T extends BaseAdapter> T getAdapter() {
        return (T) mAdapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            queryText = getArguments().getString(QUERY_TEXT);
            mSearchType = SearchType.getByRawValue(getArguments().getInt("search_type"));
            mPlaceType = Place.ContentType.getTypeByRawValue(getArguments().getInt(FILTER_PLACE_TYPE, -1));
            mLat = getArguments().getDouble(LAT);
            mLng = getArguments().getDouble(LNG);
            mPlaceId = getArguments().getInt(PLACE_ID);
            // For example, the place factory with city and id 42 gives the place-id constructor,
            // the coordinate factory gives the lat/lng constructor, and the query-only factory
            // gives nearby and the type-only constructor.
            switch (mSearchType) {
                case all:
                case shops:
                case pickShop:
                    switch (mPlaceType) {
                        case city:
                        case district:
                        case hotspot:
                            mSearchPresenter = new SearchPresenter(getActivity(), this, mSearchType, mPlaceType, mPlaceId);
                            break;
                        case selfDefined:
                            mSearchPresenter = new SearchPresenter(getActivity(), this, mSearchType, mLat, mLng);
                            break;
                        default:
                            mSearchPresenter = new SearchPresenter(getActivity(), this, mSearchType);
                            break;
                    }
                    break;
                case users:
                    mSearchPresenter = new SearchPresenter(getActivity(), this, mSearchType);
                    break;
            }

            int index = getArguments().getInt(SEARCH_MODE);
            mMode = SearchShopMode.getModeByIndex(index);

        }
        // Registered here and unregistered in onDestroy, so bus events reach this fragment for its
        // whole lifetime, not only while its view exists.
        EventService.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated unattached and kept; showEmptyView later hands it to the adapter as the no-data
        // view and sets its text.
        mSearchEmptyResultView = inflater.inflate(R.layout.search_empty_layout, container, false);
        mEmptyTextView = (TextView) mSearchEmptyResultView.findViewById(R.id.empty_result_text);
        mCreateCustomShopBtn = (Button) mSearchEmptyResultView.findViewById(R.id.create_custom_btn);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.search_recyclerview);
        mSwipRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.search_swipeRefreshLayout);
        // Pull-to-refresh asks the presenter to refresh; the spinner is stopped by whichever of
        // showData, showEmptyView or showLockLoadingToast answers.
        mSwipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSearchPresenter.refreshData();
            }
        });
        mCreateCustomShopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCustomShop();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter has to exist before the first search, because the presenter's answers go
        // straight to mAdapter.
        initialRecyclerView();
        // Registers the location callback that a nearby search without a cached fix waits for.
        mSearchPresenter.start();
        mSearchPresenter.search(queryText);
    }

    @Override
    protected void initialSearchBar() {
        super.initialSearchBar();
        // Both listeners go on the search view only after the base class has set it up.
        mMaterialSearchView.setOnQueryTextListener(mOnQueryTextListener);
        mMaterialSearchView.setOnSearchViewListener(mSearchViewListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventService.getInstance().unregister(this);
        // The presenter is released after the bus unregistration and nulled so this fragment no
        // longer holds it.
        mSearchPresenter.destroy();
        mSearchPresenter = null;
    }

    private MaterialSearchView.OnQueryTextListener mOnQueryTextListener = new MaterialSearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newQueryText) {
            // A new submit starts from a fresh adapter, which drops earlier rows and load-more
            // state. It then stores the query so retainPreviousQuery can show it again. canGoBack
            // is cleared so a close of the search view before the new answer does not pop the
            // fragment. Returning false leaves the library's default submit handling in place.
            initialRecyclerView();
            queryText = newQueryText;
            mSearchPresenter.search(newQueryText);
            canGoBack = false;
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    /**
     * Reopens the bar with the last query as plain text, where false keeps it from being submitted
     * again, and hides the keyboard. From then on, closing the bar leaves this fragment.
     */
    private void retainPreviousQuery() {
        mMaterialSearchView.showSearch();
        mMaterialSearchView.setQuery(queryText, false);
        mMaterialSearchView.hideKeyboard(mMaterialSearchView);
        canGoBack = true;
    }

    private MaterialSearchView.SearchViewListener mSearchViewListener = new MaterialSearchView.SearchViewListener() {
        @Override
        public void onSearchViewShown() {

        }

        @Override
        public void onSearchViewClosed() {
            // Pops only after a result has been shown; before that, or right after a submit,
            // closing just logs.
            if (canGoBack) {
                getFragmentManager().popBackStack();
            }
            LogUtils.LOGI(TAG, "SearchView is close");
        }
    };

    private void initialRecyclerView() {
        initialAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // This runs on every submit, so the old divider is removed before a new one is added;
        // otherwise the dividers would stack.
        if (mDividerItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mDividerItemDecoration);
        }
        mDividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initialAdapter() {
        // Starts with no rows; showData fills it. pickShop searches load further pages through a
        // manual footer button, and every other type uses the automatic mOnLoadListener.
        mAdapter = new SearchAdapter(getContext(), null, true);
        mAdapter.setSearchMode(mSearchType);
        mAdapter.setOnMultiItemClickListener(mOnMultiItemClickListener);
        mAdapter.setOnClickAddShopListener(mOnClickAddShopListener);
        initAdapterStatusView();
        if (mSearchType == SearchType.pickShop) {
            setLoadMoreForManual();
        } else {
            mAdapter.setOnLoadListener(mOnLoadListener);
        }
    }

    private void setLoadMoreForManual() {
        mAdapter.setOnManualLoadListener(mOnManualLoadListener);
        mAdapter.setLoadMoreView(R.layout.load_loadmore_manual_layout);
    }

    private OnLoadListener mOnLoadListener = new OnLoadListener() {
        @Override
        public void onLoadMore(boolean isReload) {
            mSearchPresenter.loadMore();
        }

        @Override
        public void onReload() {
            popLoadingView();
            mSearchPresenter.reloadData();
        }
    };

    private OnManualLoadListener mOnManualLoadListener = new OnManualLoadListener() {
        @Override
        public void manualLoadMore() {
            mSearchPresenter.loadMore();
        }
    };

    private OnMultiItemClickListeners<Object> mOnMultiItemClickListener = new OnMultiItemClickListeners<Object>() {

        @Override
        public void onItemClick(View view, Object data, int position, int viewType) {
            // Every tapped row is saved to history first, even one whose view type is neither 0
            // nor 1, which then gets no further handling.
            saveSearchToHistory(data);
            // view type 0 is a user row, 1 is a shop row
            switch (viewType) {
                case 0:
                    User user = (User) data;
                    clickUser(user);
                    break;
                case 1:
                    Shop shop = (Shop) data;
                    clickShop(shop);
                    break;
            }
        }
    };

    private SearchAdapter.OnClickAddShopListener mOnClickAddShopListener = new SearchAdapter.OnClickAddShopListener() {
        @Override
        public void onClickAddShop() {
            createCustomShop();
        }
    };

    private void saveSearchToHistory(Object data) {
        mSearchPresenter.saveSearchInHistory(data);
    }


    @Override
    public void notifyQueryTextTooShort(String message) {
        ToastUtils.getInstance(getContext()).show(message);
    }

    @Override
    public void onGooglePlacePhotosComplete() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyView(String message) {
        // Stops any pull-to-refresh spinner, keeps the query in the bar, and shows the kept
        // empty-result view with the presenter's message.
        if (mSwipRefreshLayout.isRefreshing()) {
            mSwipRefreshLayout.setRefreshing(false);
        }
        retainPreviousQuery();
        mAdapter.setNoDataView(mSearchEmptyResultView);
        mEmptyTextView.setText(message);
        popEmptyView(message);
    }

    @Override
    public void showCreateCustomShopButton(boolean shown) {
        // GONE also frees the button's space in the empty-result layout.
        if (shown) {
            mCreateCustomShopBtn.setVisibility(View.VISIBLE);
        } else {
            mCreateCustomShopBtn.setVisibility(View.GONE);
        }
    }


    @Override
    public void showErrorView(String message) {
        popLoadFailed(message);
    }

    @Override
    public void showLockLoadingToast(String message) {
        if (mSwipRefreshLayout.isRefreshing()) {
            mSwipRefreshLayout.setRefreshing(false);
        }
        ToastUtils.getInstance(getContext()).show(message);
    }

    @Override
    public void showLoadMoreProgress(String message) {
        LogUtils.LOGI(TAG, "show load more progress");
        fadeInLoadMoreProgress();
    }

    @Override
    public void showData(List<Object> data) {
        // Replaces all rows with the presenter's first page and reopens the bar with the query, as
        // showEmptyView does.
        if (mSwipRefreshLayout.isRefreshing()) {
            mSwipRefreshLayout.setRefreshing(false);
        }
        retainPreviousQuery();
        mAdapter.setNewData(data);
    }

    @Override
    public void showMore(List<Object> data) {
        LogUtils.LOGI(TAG, "show load more ");
        // Appends a page. In pickShop searches the manual listener and footer are set again after
        // each page.
        mAdapter.setLoadMoreData(data);
        if (mSearchType == SearchType.pickShop) {
            setLoadMoreForManual();
        }
    }

    @Override
    public void showMoreFailed(String message) {
        // The message is dropped; only the footer switches to its failed state, or to its end
        // state in showNoMore.
        fadeInLoadMoreFail();
    }

    @Override
    public void showNoMore() {
        fadeInLoadEnd();
    }

    @Override
    protected void clickShop(Shop shop) {
        // In normal mode, pick mode returns the shop by event and otherwise opens its page. Vote
        // mode always opens the page in vote mode with the shop's pending flag, even inside a
        // picker.
        switch (mMode) {
            case normal:
                if (isPickMode()) {
                    EventService.getInstance().post(new ShopSelectedEvent(shop));
                } else {
                    ShopFragment shopFragment = ShopFragment.newInstance(shop.getId(), false);
                    popTo(shopFragment, this);
                }
                break;
            case vote:
                ShopFragment shopFragment = ShopFragment.newInstance(shop.getId(), shop.isPending(), ShopMode.vote);
                popTo(shopFragment, this);
                break;
        }
    }

    @Override
    protected void createCustomShop() {
        // Inside a picker, an event asks the host to create the shop; otherwise CreateActivity is
        // opened for a custom shop.
        if (isPickMode()) {
            EventService.getInstance().post(new CreateNewShopEvent());
        } else {
            ActivityUtils.gotoCreateActivity(getActivity(), CreateType.customShop);
        }
    }

    private boolean isPickMode() {
        // Pick mode means this fragment manager holds a fragment tagged with
        // EditCollectionFragment's simple class name, or the host activity is a CreateActivity.
        return (getFragmentManager().getFragments() != null && getFragmentManager().findFragmentByTag(EditCollectionFragment.class.getSimpleName()) != null) || getActivity() instanceof CreateActivity;
    }
}
