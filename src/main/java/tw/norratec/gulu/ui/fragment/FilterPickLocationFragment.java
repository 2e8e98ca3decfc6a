/*
 * Shows a map on which the user picks a location for a filter by tapping a marker's info window.
 * The presenter is then given the marker title as the address, the marker position and the filter
 * type. After that the screen pops back to RecommendShopFragment or SearchNearbyFragment,
 * depending on the RECOMMEND or SEARCH value in the arguments.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.Marker;

import tw.norratec.gulu.presenter.FilterPickLocationPresenter;

public class FilterPickLocationFragment extends BaseMapViewFragment {
    public static final String TYPE = "type";
    private FilterPickLocationPresenter mPresenter;

    public static FilterPickLocationFragment newInstance(@FilterPlaceFragment.TYPE int type) {
        Bundle args = new Bundle();
        FilterPickLocationFragment fragment = new FilterPickLocationFragment();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null, so the fragment has to be created through newInstance.
        int type = getArguments().getInt(TYPE);
        mPresenter = new FilterPickLocationPresenter(getContext(), type);
    }

    @Override
    protected void infoWindowClick(Marker marker) {
        mPresenter.saveAddress(marker.getTitle());
        mPresenter.saveLatLng(marker.getPosition());
        mPresenter.saveFilterType();
        int type = getArguments().getInt(TYPE);
        // Any type other than RECOMMEND or SEARCH still saves the pick but leaves the fragment
        // stack unchanged.
        switch (type) {
            case FilterPlaceFragment.RECOMMEND:
                popOutToFragment(RecommendShopFragment.class, getFragmentManager());
                break;
            case FilterPlaceFragment.SEARCH:
                popOutToFragment(SearchNearbyFragment.class, getFragmentManager());
                break;
        }
    }
}
