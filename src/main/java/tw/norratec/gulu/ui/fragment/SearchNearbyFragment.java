/*
 * Shows the nearby search screen: it builds sectioned list rows (search history, plus a nearby
 * section for shop searches), forwards refresh, paging and search submits to
 * SearchNearbyPresenter, and renders the presenter's results through the ISearchNearbyView
 * callbacks. The presenter and mode come from the arguments in onCreate, so the fragment must be
 * built with newInstance. History must be loaded before any section list is made, because the
 * nearby section's position is read from the history size. Location permission and GPS events
 * arrive on the event bus between onCreate and onDestroy and restart the presenter.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.eventbus.Subscribe;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.SearchNearbyAdapter;
import tw.norratec.gulu.adapter.base.BaseAdapter;
import tw.norratec.gulu.adapter.listeners.OnLoadListener;
import tw.norratec.gulu.adapter.listeners.OnMultiItemClickListeners;
import tw.norratec.gulu.contract.view.ISearchNearbyView;
import tw.norratec.gulu.enums.SearchShopMode;
import tw.norratec.gulu.enums.SearchType;
import tw.norratec.gulu.enums.ShopMode;
import tw.norratec.gulu.event.GPSEnableEvent;
import tw.norratec.gulu.event.LocationPermissionGrantEvent;
import tw.norratec.gulu.model.Place;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.presenter.SearchNearbyPresenter;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.ToastUtils;
import tw.norratec.gulu.util.UiUtils;

public class SearchNearbyFragment extends BaseSearchFragment implements ISearchNearbyView {
  private static final String TAG = LogUtils.makeLogTag(SearchNearbyFragment.class);
  protected static final String SEARCH_MODE = "search_mode";
  protected static final String SHOWN_SEARCH_BAR = "shown_search_bar";

  private SearchNearbyAdapter mAdapter;
  private RecyclerView mRecyclerView;
  private EditText mFilterPlaceEditText;
  private LinearLayout mFilterPlaceLayout;
  private SwipeRefreshLayout mSwipeRefreshLayout;

  private SearchShopMode mMode;
  private SearchType mSearchType;

  /**
   * True while the search bar was opened automatically from the arguments; closing the bar then
   * pops this fragment. Submitting a query clears it, so closing the bar after a search keeps the
   * screen.
   */
  private boolean canGoBack = false;

  private SearchNearbyPresenter mSearchNearbyPresenter;

  /**
   * Paging callbacks from the adapter: onLoadMore reloads from scratch when isReload is set,
   * otherwise it asks for the next page; onReload shows the loading view before reloading.
   */
  private OnLoadListener mOnLoadListener = new OnLoadListener() {
    @Override
    public void onLoadMore(boolean isReload) {
      if (isReload) {
        mSearchNearbyPresenter.reloadData();
      } else {
        mSearchNearbyPresenter.loadMore();
      }
    }

    @Override
    public void onReload() {
      popLoadingView();
      mSearchNearbyPresenter.reloadData();
    }
  };

  private OnMultiItemClickListeners<Object> mOnMultiItemClickListeners = new OnMultiItemClickListeners<Object>() {
    @Override
    public void onItemClick(View view, Object data, int position, int viewType) {
      // View types not listed here (such as 0 or 2) are ignored on click.
      switch (viewType) {
        // history section title
        case 1:
          popToSearchHistoryFragment(mSearchNearbyPresenter.getHistorySearches());
          break;
        // user item
        case 3:
          User user = (User) data;
          clickUser(user);
          break;
        // shop item
        case 4:
          Shop shop = (Shop) data;
          // In normal mode the shop opens through the base class, while vote mode opens
          // ShopFragment in vote mode on top of this screen.
          switch (mMode) {
            case normal:
              clickShop(shop);
              break;
            case vote:
              ShopFragment shopFragment = ShopFragment.newInstance(shop.getId(), shop.isPending(), ShopMode.vote);
              popTo(shopFragment, SearchNearbyFragment.this);
              break;
          }
          break;
      }
    }
  };

  private MaterialSearchView.OnQueryTextListener mOnQueryTextListener = new MaterialSearchView.OnQueryTextListener() {
    @Override
    public boolean onQueryTextSubmit(String query) {
      mSearchNearbyPresenter.performSearches(query);
      canGoBack = false;
      return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
      return false;
    }
  };

  private MaterialSearchView.SearchViewListener mSearchViewListener = new MaterialSearchView.SearchViewListener() {
    @Override
    public void onSearchViewShown() {
    }

    @Override
    public void onSearchViewClosed() {
      if (canGoBack) {
        getFragmentManager().popBackStack();
      }
    }
  };
  /**
   * Same as the three-argument factory with SearchShopMode.normal.
   */
  public static SearchNearbyFragment newInstance(int searchType, boolean shownSearchBar) {
    return newInstance(searchType, shownSearchBar, SearchShopMode.normal);
  }

  public static SearchNearbyFragment newInstance(int searchType, boolean shownSearchBar, SearchShopMode searchShopMode) {
    Bundle args = new Bundle();
    args.putInt("search_type", searchType);
    args.putBoolean(SHOWN_SEARCH_BAR, shownSearchBar);
    // The mode is stored as its index and turned back into the enum with getModeByIndex in
    // onCreate.
    args.putInt(SEARCH_MODE, searchShopMode.getIndex());

    SearchNearbyFragment fragment = new SearchNearbyFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.search_nearby_frag;
  }

  @Override
  protected String getToolbarTitle() {
    String string = null;
    // Shops and pickShop share one placeholder; any other type gives a null title.
    switch (mSearchType) {
      case all:
        string = getResources().getString(R.string.search_all_placeholder);
        break;
      case users:
        string = getResources().getString(R.string.search_user_placeholder);
        break;
      case shops:
      case pickShop:
        string = getResources().getString(R.string.search_shop_placeholder);
        break;
    }
    return string;

  }

  @Override
  protected void onClickToolbar() {
    mMaterialSearchView.showSearch();
  }

  @Override
  protected <T extends BaseAdapter> T getAdapter() {
    return (T) mAdapter;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The presenter and mode are set only here, and only when arguments exist; every later
    // callback uses them directly.
    if (getArguments() != null) {
      mSearchType = SearchType.getByRawValue(getArguments().getInt("search_type"));
      mSearchNearbyPresenter = new SearchNearbyPresenter(getActivity(), this, mSearchType);
      int index = getArguments().getInt("search_mode");
      mMode = SearchShopMode.getModeByIndex(index);
    }

    // Paired with the unregister in onDestroy; the @Subscribe methods below receive events only
    // while registered.
    EventService.getInstance().register(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = super.onCreateView(inflater, container, savedInstanceState);

    mRecyclerView = (RecyclerView) view.findViewById(R.id.search_recyclerview);
    mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.search_swipeRefreshLayout);
    mFilterPlaceEditText = (EditText) view.findViewById(R.id.filter_place_edit);
    mFilterPlaceLayout = (LinearLayout) view.findViewById(R.id.filter_place_layout);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Loads history before the adapter is built, because initialAdapter places the nearby section
    // after getHistorySearchShowingSize rows.
    mSearchNearbyPresenter.loadHistorySearches();

    initialRecyclerView();

    mFilterPlaceEditText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FilterPlaceFragment fragment = FilterPlaceFragment.newInstance(1);
        popTo(fragment, SearchNearbyFragment.this);
      }
    });

    // User searches have no place filter, no pull to refresh and no nearby load, so the presenter
    // is not started for them.
    switch (mSearchType) {
      case users:
        mFilterPlaceLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout.setEnabled(false);
        break;
      default:
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            mSearchNearbyPresenter.refreshData();
          }
        });

        mSearchNearbyPresenter.start();

        break;
    }
  }

  @Subscribe
  public void onLocationPermissionGrant(LocationPermissionGrantEvent event) {
    refreshAdapter();
    fadeInLoadMoreProgress();
    mSearchNearbyPresenter.start();
  }

  @Subscribe
  public void onGPSEnable(GPSEnableEvent event) {
    if (event.isEnable()) {
      refreshAdapter();
      fadeInLoadMoreProgress();
      mSearchNearbyPresenter.start();
    } else {
      showNoGPSDialog();
    }
  }

  @Override
  protected void initialSearchBar() {
    super.initialSearchBar();
    mMaterialSearchView.setOnQueryTextListener(mOnQueryTextListener);
    mMaterialSearchView.setOnSearchViewListener(mSearchViewListener);
  }

  @Override
  public void onStart() {
    super.onStart();

    // The search bar opens 300 ms after onStart through a Handler, and canGoBack is set so that
    // closing it leaves the screen.
    if (getArguments().getBoolean(SHOWN_SEARCH_BAR)) {
      canGoBack = getArguments().getBoolean(SHOWN_SEARCH_BAR);
      new Handler().postDelayed(new Runnable() {
        public void run() {
          mMaterialSearchView.showSearch();
        }
      }, 300);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Releases the presenter and stops the event bus deliveries that were set up in onCreate.
    mSearchNearbyPresenter.destroy();

    EventService.getInstance().unregister(this);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // When the fragment is shown again, it reopens the auto search bar if that is configured and
    // rebuilds the sections; non-user searches also reload their data.
    if (!hidden) {
      if (getArguments().getBoolean(SHOWN_SEARCH_BAR)) {
        canGoBack = getArguments().getBoolean(SHOWN_SEARCH_BAR);
        mMaterialSearchView.showSearch();
      }
      switch (mSearchType) {
        case users:
          refreshAdapter();
          break;
        default:
          refreshAdapter();
          mSearchNearbyPresenter.reloadData();
          break;
      }
    }
  }

  /**
   * Rebuilds the section layout from fresh history and empties the adapter's rows. History starts
   * at position 0. For shop-type searches the nearby section starts at the history size, so with 3
   * history rows showing it is given 3; user searches get only the history section.
   */
  private void refreshAdapter() {
    List<SearchNearbyAdapter.Section> sections = new ArrayList<>();
    mSearchNearbyPresenter.loadHistorySearches();
    sections.add(new SearchNearbyAdapter.Section(0, mSearchNearbyPresenter.getHistorySectionTitle()));
    switch (mSearchType) {
      case all:
      case shops:
      case pickShop:
        sections.add(new SearchNearbyAdapter.Section(mSearchNearbyPresenter.getHistorySearchShowingSize(),
            mSearchNearbyPresenter.getNearbySectionTitle()));
        break;
    }

    // toArray is given an array of exactly the right size, so it fills and returns that array.
    SearchNearbyAdapter.Section[] dummy = new SearchNearbyAdapter.Section[sections.size()];
    mAdapter.setSections(sections.toArray(dummy));
    mAdapter.cleanData();
    mAdapter.notifyDataSetChanged();
  }

  private void initialRecyclerView() {
    initialAdapter();

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    mRecyclerView.setAdapter(mAdapter);
  }

  /**
   * Creates the adapter with the same section layout that refreshAdapter uses. Only shop-type
   * searches get the paging listener and the status views; user searches have history rows alone.
   */
  private void initialAdapter() {
    List<SearchNearbyAdapter.Section> sections = new ArrayList<>();
    switch (mSearchType) {
      case all:
      case shops:
      case pickShop:
        sections.add(new SearchNearbyAdapter.Section(0, mSearchNearbyPresenter.getHistorySectionTitle()));
        sections.add(new SearchNearbyAdapter.Section(mSearchNearbyPresenter.getHistorySearchShowingSize(),
            mSearchNearbyPresenter.getNearbySectionTitle()));

        SearchNearbyAdapter.Section[] dummy = new SearchNearbyAdapter.Section[sections.size()];
        mAdapter = new SearchNearbyAdapter(getContext(), mSearchNearbyPresenter, sections.toArray(dummy));
        mAdapter.setOnMultiItemClickListener(mOnMultiItemClickListeners);
        mAdapter.setOnLoadListener(mOnLoadListener);

        initAdapterStatusView();
        break;
      case users:
        sections.add(new SearchNearbyAdapter.Section(0, mSearchNearbyPresenter.getHistorySectionTitle()));

        SearchNearbyAdapter.Section[] userDummy = new SearchNearbyAdapter.Section[sections.size()];
        mAdapter = new SearchNearbyAdapter(getContext(), mSearchNearbyPresenter, sections.toArray(userDummy));
        mAdapter.setOnMultiItemClickListener(mOnMultiItemClickListeners);
        break;
    }
  }

  @Override
  public void showNoGPSDialog() {
    MaterialDialog dialog = UiUtils.openGPSDialog(getContext());
    dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        ActivityUtils.gotoLocationSystemSetting(getActivity());
      }
    }).show();
  }

  @Override
  public void showSearchLocation(CharSequence address) {
    mFilterPlaceEditText.setHint(address);
  }

  @Override
  public void showEmptyView(String message) {
    // Every result callback first stops any pull-to-refresh spinner so it doesn't keep turning
    // over the new content.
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

    popLoadFailed(message);
  }

  @Override
  public void showLockLoadingToast(String message) {
    if (mSwipeRefreshLayout.isRefreshing()) {
      mSwipeRefreshLayout.setRefreshing(false);
    }

    ToastUtils.getInstance(getContext()).show(message);
  }

  @Override
  public void showLoadMoreProgress(String message) {
    fadeInLoadMoreProgress();
  }

  @Override
  public void showData(List<Object> data) {
    if (mSwipeRefreshLayout.isRefreshing()) {
      mSwipeRefreshLayout.setRefreshing(false);
    }
    // setNewData replaces the rows, while showMore appends a page through setLoadMoreData.
    mAdapter.setNewData(data);
  }

  @Override
  public void showMore(List<Object> data) {
    if (mSwipeRefreshLayout.isRefreshing()) {
      mSwipeRefreshLayout.setRefreshing(false);
    }
    mAdapter.setLoadMoreData(data);
  }

  @Override
  public void showMoreFailed(String message) {
    fadeInLoadMoreFail();
  }

  @Override
  public void showNoMore() {
    if (mSwipeRefreshLayout.isRefreshing()) {
      mSwipeRefreshLayout.setRefreshing(false);
    }

    fadeInLoadEnd();
  }

  protected void popToSearchHistoryFragment(List<Object> history) {
    SearchHistoryFragment searchHistoryFragment = SearchHistoryFragment.newInstance(history, mMode);
    popTo(searchHistoryFragment, this);
  }

  @Override
  public void popToSearchesFragmentWithUsers(String query) {
    SearchFragment searchFragment = SearchFragment.newInstance(query, mSearchType, mMode);
    popTo(searchFragment, this);
  }

  @Override
  public void popToSearchesFragmentWithShops(Place.ContentType type, @Nullable Integer placeId, @Nullable Double lat, @Nullable Double lng, String query) {
    SearchFragment searchFragment = null;
    switch (type) {
      case city:
      case district:
      case hotspot:
        searchFragment = SearchFragment.newInstance(placeId.intValue(), type, query, mSearchType, mMode);
        break;
      case selfDefined:
        searchFragment = SearchFragment.newInstance(lat, lng, query, mSearchType, mMode);
        break;
      case nearby:
        searchFragment = SearchFragment.newInstance(query, mSearchType, mMode);
        break;
    }

    if (searchFragment != null) {
      popTo(searchFragment, this);
    }
  }

  @Override
  public void showLocateDenied() {
    if (mSwipeRefreshLayout.isRefreshing()) {
      mSwipeRefreshLayout.setRefreshing(false);
    }

    // With location denied, the sections are still rebuilt and emptied so that the history stays
    // usable.
    refreshAdapter();
  }

  @Override
  public void requestLocationPermission() {
    ((BaseActivity) getActivity()).requestLocatePermission(ResourcesService.getInstance(getContext()).getString(R.string.location_authorized_denied));
  }

  @Override
  public void onGooglePlacePhotosComplete() {
    // Photo results can touch any row, so the whole list is redrawn.
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void showLocateError(String message) {
    fadeInLocatedFailed(message);
  }
}
