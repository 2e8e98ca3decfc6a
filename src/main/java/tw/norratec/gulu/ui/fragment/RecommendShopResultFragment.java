/*
 * onViewCreated sets up the toolbar and the list, then starts loadSuggestion. That request chains
 * into loadSuggestionShops only when the suggestion has shop ids. Each outcome calls one of
 * showLoading, showShops, showEmpty or showError, and these four share the progress bar, the list
 * and the message view. The message view also acts as the retry control, but only in the error
 * state. Both requests go through mSuggestionApiService, which onDestroy cancels.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.SearchHistoryAdapter;
import tw.norratec.gulu.adapter.listeners.OnMultiItemClickListeners;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.suggestions.SuggestionApi;
import tw.norratec.gulu.api.suggestions.SuggestionApiService;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.Suggestion;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.LogUtils;

/**
 * Root screen of RecommendActivity. It asks the server for a suggestion matching the filter
 * (GET /suggestions), then for the suggested shops (POST /suggestions/preview), and lists them.
 * A tapped shop opens on top of this screen.
 */
public class RecommendShopResultFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(RecommendShopResultFragment.class);

    /**
     * Keys that RecommendShopFilter.toBundle writes. Ids are stored there as doubles.
     */
    private static final String USER_LOCATION = "user_location";
    /**
     * Read only when the filter has no USER_LOCATION entry (see getFilterOptions).
     */
    private static final String SELF_DEFINED_LOCATION = "self_defined_location";
    /**
     * Each of these keys is read with getDouble, and a key missing from the Bundle reads as 0.0.
     * Such a key is therefore still sent, as "0".
     */
    private static final String[] FILTER_ID_KEYS = {
            "place_type",
            "place_id",
            "radius_id",
            "category_id",
            "price_range_id",
            "unlimit_price_range_id"
    };

    private Toolbar mToolbar;
    private CoordinatorLayout mCoordinatorLayout;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private TextView mEmptyText;

    /**
     * Created once in initialRecyclerView. Only showShops gives it data, and that data is always
     * Shop objects.
     */
    private SearchHistoryAdapter mAdapter;
    /**
     * The service builds mApi, runs the calls mApi returns, and is the object onDestroy cancels.
     * Both are created in onCreate, so they outlive any single view of this fragment.
     */
    private SuggestionApiService mSuggestionApiService;
    private SuggestionApi mApi;

    public static RecommendShopResultFragment newInstance(Bundle filter) {
        Bundle args = new Bundle();
        // The filter stays in the arguments. getFilterOptions can then re-read it on every retry,
        // and it survives the fragment being recreated.
        args.putBundle(Configs.BUNDLE_KEY_FILTER, filter);
        RecommendShopResultFragment fragment = new RecommendShopResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSuggestionApiService = new SuggestionApiService(getContext());
        mApi = mSuggestionApiService.create(SuggestionApi.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_shop_result_frag, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mCoordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyText = (TextView) view.findViewById(R.id.empty_text);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialToolbar();
        initialRecyclerView();
        // Runs every time the view is created, so a recreated view starts again from the loading
        // state.
        loadSuggestion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled calls report nothing, so no callback touches the views after this.
        mSuggestionApiService.cancelAllRequests();
    }

    /**
     * Called by RNManager.showSnackbar, e.g. after a shop was added to a collection. Like
     * ShopFragment, the callback runs only when the action is tapped.
     */
    public void showSnackbar(String message, final Callback callback) {
        Snackbar snackbar = Snackbar.make(mCoordinatorLayout, message, Snackbar.LENGTH_LONG);
        // Replaces the LENGTH_LONG duration with a fixed 4000 ms.
        snackbar.setDuration(4000);
        snackbar.setAction(ResourcesService.getInstance(getContext()).getString(R.string.edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A React Native Callback may be invoked only once; the tap also dismisses the
                // snackbar.
                callback.invoke();
            }
        });
        snackbar.show();
    }

    private void initialToolbar() {
        mToolbar.setTitle(R.string.recommend_result_title);
        mToolbar.setNavigationIcon(R.drawable.native_back_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the activity's root screen, so back closes RecommendActivity.
                getActivity().finish();
            }
        });
    }

    private void initialRecyclerView() {
        mAdapter = new SearchHistoryAdapter(getContext(), new ArrayList<Object>(), false);
        mAdapter.setOnMultiItemClickListener(new OnMultiItemClickListeners<Object>() {
            @Override
            public void onItemClick(View view, Object data, int setType, int position) {
                // The cast holds because showShops is the only place that fills the adapter, and
                // it passes only Shop items.
                Shop shop = (Shop) data;
                // false is the flag MainActivity uses for a regular shop target; it passes true
                // only for PENDING_SHOP.
                ShopFragment shopFragment = ShopFragment.newInstance(shop.getId(), false);
                popTo(shopFragment, RecommendShopResultFragment.this);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        // Tapping the message retries; it is only clickable while it shows an error.
        mEmptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSuggestion();
            }
        });
    }

    /**
     * The query of GET /suggestions: the filter's location as lat/lng (the user's or the
     * self-defined one, whichever the filter holds) and its ids as integers.
     */
    private Map<String, Object> getFilterOptions() {
        Bundle filter = getArguments().getBundle(Configs.BUNDLE_KEY_FILTER);
        Map<String, Object> options = new HashMap<>();
        // If both location Bundles are present, USER_LOCATION wins.
        Bundle location = filter.containsKey(USER_LOCATION) ? filter.getBundle(USER_LOCATION) : filter.getBundle(SELF_DEFINED_LOCATION);
        // Example: a filter with user_location {lat 25.03, lng 121.56}, place_type 1.0 and
        // radius_id 3.0 gives lat "25.03", lng "121.56", place_type "1" and radius_id "3". The
        // other four id keys are sent as "0".
        options.put("lat", String.valueOf(location.getDouble("lat")));
        options.put("lng", String.valueOf(location.getDouble("lng")));
        for (String key : FILTER_ID_KEYS) {
            // The int cast truncates toward zero, so 2.9 is sent as "2".
            options.put(key, String.valueOf((int) filter.getDouble(key)));
        }
        return options;
    }

    private void loadSuggestion() {
        // Hides any earlier list or message first, so a retry tapped from the error text also
        // shows the spinner.
        showLoading();
        // The options are rebuilt from the arguments on every call, including retries.
        mSuggestionApiService.loadSuggestions(mApi.getSuggestions(getFilterOptions()), new CallBack<Suggestion>() {
            @Override
            public void onFailure(@Nullable String props) {
                LogUtils.LOGE(TAG, "load suggestion failed: " + props);
                // showError makes the message clickable, and that is what turns it into a retry
                // button.
                showError(ResourcesService.getInstance(getContext()).getString(R.string.error_occurred_tap_to_reload));
            }

            @Override
            public void onSuccess(@Nullable Suggestion data) {
                // A suggestion with a null or empty id list counts as "no result". It never
                // reaches the second request.
                if (data == null || data.getShopIds() == null || data.getShopIds().isEmpty()) {
                    showEmpty();
                } else {
                    loadSuggestionShops(data);
                }
            }
        });
    }

    private void loadSuggestionShops(Suggestion suggestion) {
        // The whole Suggestion object is posted back as the request body. If this request fails,
        // the retry calls loadSuggestion, so it restarts from GET /suggestions and not from this
        // step.
        mSuggestionApiService.loadSuggestionShops(mApi.postPreviewShops(suggestion), new CallBack<List<Shop>>() {
            @Override
            public void onFailure(@Nullable String props) {
                LogUtils.LOGE(TAG, "load suggestion shops failed: " + props);
                showError(ResourcesService.getInstance(getContext()).getString(R.string.error_occurred_tap_to_reload));
            }

            @Override
            public void onSuccess(@Nullable List<Shop> data) {
                if (data == null || data.isEmpty()) {
                    showEmpty();
                } else {
                    showShops(data);
                }
            }
        });
    }

    /**
     * Each of the four show methods sets all three views, so exactly one of spinner, list or
     * message is visible after any of them.
     */
    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mEmptyText.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void showShops(List<Shop> shops) {
        mProgressBar.setVisibility(View.GONE);
        mEmptyText.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Copied into a new list because the adapter works with Object items.
        mAdapter.setNewData(new ArrayList<Object>(shops));
    }

    private void showEmpty() {
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mEmptyText.setVisibility(View.VISIBLE);
        mEmptyText.setText(R.string.recommend_result_empty);
        // Cleared here because showError may have left the message clickable. In this state,
        // tapping the message does not retry.
        mEmptyText.setClickable(false);
    }

    private void showError(String message) {
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mEmptyText.setVisibility(View.VISIBLE);
        mEmptyText.setText(message);
        mEmptyText.setClickable(true);
    }
}
