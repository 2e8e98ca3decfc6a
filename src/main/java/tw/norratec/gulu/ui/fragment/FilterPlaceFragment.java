/*
 * Shows cities and their places as an expandable list for choosing where a filter applies. The
 * presenter is started once the view exists and replies through showList, which only then builds
 * the adapter, wraps it with the expandable item manager and attaches it. Taps on a group's extra
 * section or on a child place are passed to the presenter. The presenter answers by expanding a
 * group, by opening the map picker, or by closing the screen. The RECOMMEND/SEARCH type from the
 * arguments goes to the presenter and on to the map picker.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.FilterPlaceAdapter;
import tw.norratec.gulu.adapter.listeners.OnItemChildClickListener;
import tw.norratec.gulu.contract.view.IFilterPlaceView;
import tw.norratec.gulu.model.City;
import tw.norratec.gulu.model.Place;
import tw.norratec.gulu.presenter.FilterPlacePresenter;
import tw.norratec.gulu.services.ResourcesService;

public class FilterPlaceFragment extends BaseFragment implements IFilterPlaceView {
    public static final int RECOMMEND = 0;
    public static final int SEARCH = 1;
    private static final String TYPE = "type";
    private RecyclerView mRecyclerView;
    private FilterPlaceAdapter mAdapter;
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private Toolbar mToolbar;
    private FilterPlacePresenter mPresenter;
    private List<City> mCities;
    /**
     * A tap on a group's extra section hands the presenter the content type of that section rather
     * than a position.
     */
    private FilterPlaceAdapter.OnGroupExtraSectionClickListener mOnGroupExtraSectionClickListener
            = new FilterPlaceAdapter.OnGroupExtraSectionClickListener() {
        @Override
        public void onGroupExtraSectionClick(View v, int groupPosition, Place.ContentType type) {
            mPresenter.selectedNearbyOrSelfDefined(type);
        }
    };
    /**
     * The child position comes first and the group position second, matching the order
     * selectedPlace takes them.
     */
    private OnItemChildClickListener<Integer> mOnItemChildClickListener = new OnItemChildClickListener<Integer>() {
        @Override
        public void onItemChildClick(View view, Integer childPosition, int groupPosition) {
            mPresenter.selectedPlace(childPosition, groupPosition);
        }
    };

    public static FilterPlaceFragment newInstance(@TYPE int type) {
        Bundle args = new Bundle();
        FilterPlaceFragment fragment = new FilterPlaceFragment();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so this fragment has to be built through newInstance.
        int type = getArguments().getInt(TYPE);
        mPresenter = new FilterPlacePresenter(getActivity(), this, type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_place_frag, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // start() runs before the RecyclerView has an adapter; the list is only built when the
        // presenter calls showList, so showExpand must not be called before that.
        mPresenter.start();
        initialToolbar();
    }

    private void initialRecyclerView(Place.ContentType type) {
        initialAdapter(type);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The RecyclerView receives the wrapped adapter, not mAdapter; mAdapter is kept so
        // setSelectId can reach it.
        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);
    }

    private void initialAdapter(Place.ContentType type) {
        mAdapter = new FilterPlaceAdapter(getContext(), mCities, type);
        mAdapter.setOnGroupExtraSectionClickListener(mOnGroupExtraSectionClickListener);
        mAdapter.setOnItemChildClickListener(mOnItemChildClickListener);
        // Passing null saved state means groups start in the manager's default expanded state on
        // every build.
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(null);
        mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter);
    }

    private void initialToolbar() {
        mToolbar.setTitle(ResourcesService.getInstance(getContext()).getString(R.string.filter_place_select_title));
    }

    @Override
    public void showExpand(int cityPostion) {
        // The group index is the city position plus two, so city position 0 expands group 2 and
        // position 3 expands group 5.
        mRecyclerViewExpandableItemManager.expandGroup(cityPostion + 2);
    }

    @Override
    public void showList(List<City> cities, int cityid, Place.ContentType contentType) {
        mCities = cities;
        // Each showList call creates a new adapter, a new expandable manager and a new layout
        // manager for the same RecyclerView.
        initialRecyclerView(contentType);
        // The selected city id is applied only after the adapter has been rebuilt, because
        // initialRecyclerView replaces mAdapter.
        mAdapter.setSelectId(cityid);
    }

    @Override
    public void popToFilterPickLocation() {
        int type = getArguments().getInt(TYPE);
        // The same type argument is forwarded so the map picker knows which screen to return to
        // after a location is picked.
        FilterPickLocationFragment filterPickLocationFragment = FilterPickLocationFragment.newInstance(type);
        popTo(filterPickLocationFragment, FilterPlaceFragment.this);
    }

    @Override
    public void popBack() {
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * The IntDef limits annotated int parameters to RECOMMEND or SEARCH during annotation checks;
     * it has no effect at runtime.
     */
    @IntDef({RECOMMEND, SEARCH})
    public @interface TYPE {

    }
}
