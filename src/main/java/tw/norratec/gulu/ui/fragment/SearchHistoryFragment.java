/*
 * Lists earlier search picks, both shops and users, under a toolbar and a section header that
 * share one title. The factories record the shop mode, defaulting to normal. onViewCreated sets
 * the toolbar as the activity's action bar and builds an adapter over the list. Tapping a user
 * opens its page; tapping a shop depends on the mode and on whether a picker is open.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.SearchHistoryAdapter;
import tw.norratec.gulu.adapter.listeners.OnMultiItemClickListeners;
import tw.norratec.gulu.enums.SearchShopMode;
import tw.norratec.gulu.enums.ShopMode;
import tw.norratec.gulu.event.ShopSelectedEvent;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.CreateActivity;
import tw.norratec.gulu.ui.fragment.reactnative.EditCollectionFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;

/**
 * Shows a history list handed in by newInstance. The list is held in a field and kept in the
 * arguments, from which a recreated instance takes it.
 */
public class SearchHistoryFragment extends BaseFragment {

    /**
     * Holds the SearchShopMode index; onCreate reads 0 when it is missing.
     */
    protected final static String SEARCH_MODE = "search_mode";
    private final static String HISTORY_SEARCHES = "history_searches";

    private RecyclerView mRecyclerView;

    private List<Object> mHistorySearches;
    private SearchHistoryAdapter mAdapter;

    private TextView mSectionText;
    private Toolbar mToolbar;

    private SearchShopMode mMode;

    public static SearchHistoryFragment newInstance(List<Object> historySearches) {
        return newInstance(historySearches, SearchShopMode.normal);
    }

    public static SearchHistoryFragment newInstance(List<Object> historySearches, SearchShopMode mode) {
        Bundle bundle = new Bundle();
        bundle.putInt(SEARCH_MODE, mode.getIndex());
        // The copy goes in as a Parcelable list, so the elements must be Parcelable once the
        // bundle is written out.
        bundle.putParcelableArrayList(HISTORY_SEARCHES, new ArrayList(historySearches));
        SearchHistoryFragment searchFragment = new SearchHistoryFragment();
        searchFragment.setHistorySearches(historySearches);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventService.getInstance().register(this);

        if (getArguments() != null) {
            int index = getArguments().getInt(SEARCH_MODE);
            mMode = SearchShopMode.getModeByIndex(index);
            // The field set by newInstance wins; the arguments copy is read only when a recreated
            // instance starts with the field still null.
            if (mHistorySearches == null) {
                mHistorySearches = new ArrayList<Object>(getArguments().<Parcelable>getParcelableArrayList(HISTORY_SEARCHES));
            }

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is taken from the container, so this needs a non-null container.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.search_history_frag, container, false);
        View sectionView = view.findViewById(R.id.section);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mSectionText = (TextView) sectionView.findViewById(R.id.section_text);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    public void setHistorySearches(List<Object> historySearches) {
        mHistorySearches = historySearches;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One title string is used for both the toolbar and the section header.
        String title = ResourcesService.getInstance(getContext()).getString(R.string.recently_search_results);
        initialToolbar(title);
        initialRecyclerView();
        mSectionText.setText(title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventService.getInstance().unregister(this);
    }


    /**
     * The host has to be an AppCompatActivity, because the toolbar becomes its support action bar
     * with the up arrow shown.
     */
    private void initialToolbar(String title) {
        mToolbar.setTitle(title);

        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initialRecyclerView() {
        initialAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // A divider is added each time the view is built; this runs once per onViewCreated.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initialAdapter() {
        mAdapter = new SearchHistoryAdapter(getContext(), mHistorySearches, false);
        mAdapter.setOnMultiItemClickListener(mOnMultiItemClickListener);
    }

    private OnMultiItemClickListeners mOnMultiItemClickListener = new OnMultiItemClickListeners() {
        @Override
        public void onItemClick(View view, Object data, int position, int viewType) {
            // view type 0 is a user row, 1 is a shop row
            switch (viewType) {
                case 1:
                    Shop shop = (Shop) data;
                    // Vote mode always opens the shop page in vote mode; normal mode goes through
                    // clickShop, which checks for a picker.
                    switch (mMode) {
                        case normal:
                            clickShop(shop);
                            break;
                        case vote:
                            ShopFragment shopFragment = ShopFragment.newInstance(shop.getId(), shop.isPending(), ShopMode.vote);
                            popTo(shopFragment, SearchHistoryFragment.this);
                            break;
                    }
                    break;
                // Users always open their own page, whatever the mode.
                case 0:
                    User user = (User) data;
                    UserFragment userFragment = UserFragment.newInstance(user.getId());
                    popTo(userFragment, SearchHistoryFragment.this);
                    break;
            }
        }
    };

    /**
     * Inside a picker the shop is returned by event; otherwise its page is opened on top of this
     * fragment.
     */
    private void clickShop(Shop shop) {
        if (isPickMode()) {
            EventService.getInstance().post(new ShopSelectedEvent(shop));
        } else {
            ShopFragment shopFragment = ShopFragment.newInstance(shop.getId(), false);
            popTo(shopFragment, this);
        }
    }

    private boolean isPickMode() {
        // True inside a CreateActivity, or when a fragment tagged with EditCollectionFragment's
        // simple class name is both found by tag and present in the manager's fragment list.
        return (getActivity() instanceof CreateActivity) || (getFragmentManager().getFragments() != null && getFragmentManager().findFragmentByTag(EditCollectionFragment.class.getSimpleName()) != null && getFragmentManager().getFragments().contains(getFragmentManager().findFragmentByTag(EditCollectionFragment.class.getSimpleName())));
    }

}
