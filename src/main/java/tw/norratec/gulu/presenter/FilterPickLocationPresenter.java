/*
 * Stores a location the user picked into SharePrefsHelper, under one of two key sets chosen by the
 * type given at construction. Type 0 writes the filter's user address and self-defined
 * coordinates, and type 1 writes the search address and coordinates. The three save methods write
 * independently, so storing a complete pick takes all three calls.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import javax.inject.Inject;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.model.Place;
import tw.norratec.gulu.ui.fragment.FilterPlaceFragment;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.SharePrefsHelper;

public class FilterPickLocationPresenter {
    /**
     * Only 0 and 1 are handled by the switches below. Any other value makes every save method do
     * nothing.
     */
    private @FilterPlaceFragment.TYPE int type;
    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    public FilterPickLocationPresenter(Context context, @FilterPlaceFragment.TYPE int type) {
        this.type = type;

        ((GuluApplication)context.getApplicationContext())
                .getApplicationComponent()
                .inject(this);
    }

    public void saveAddress(String address) {
        switch (type) {
            case 0:
                mSharePrefsHelper.put(Configs.USER_ADDRESS, address);
                break;
            case 1:
                mSharePrefsHelper.put(Configs.SEARCH_ADDRESS, address);
        }
    }

    public void saveLatLng(LatLng latLng) {
        switch (type) {
            case 0:
                // Both coordinates are narrowed to float before storing, which keeps about seven
                // significant digits; for example, 25.0339639 is stored as roughly 25.033964.
                mSharePrefsHelper.put(Configs.FILTER_SELF_DEFINED_PLACE_LATITUDE, (float) latLng.latitude);
                mSharePrefsHelper.put(Configs.FILTER_SELF_DEFINED_PLACE_LONGITUDE, (float) latLng.longitude);
                break;
            case 1:
                mSharePrefsHelper.put(Configs.SEARCH_LATITUDE, (float) latLng.latitude);
                mSharePrefsHelper.put(Configs.SEARCH_LONGITUDE, (float) latLng.longitude);
                break;
        }
    }

    /**
     * Writes the selfDefined raw value under the same place-type keys that
     * FilterPlacePresenter.loadPlaces reads back. That makes a later load take its selfDefined
     * branch.
     */
    public void saveFilterType() {
        switch (type) {
            case 0:
                mSharePrefsHelper.put(Configs.SELECTED_PLACE_TYPE, Place.ContentType.selfDefined.getRawValue());
                break;
            case 1:
                mSharePrefsHelper.put(Configs.SEARCH_SELECTED_PLACE_TYPE, Place.ContentType.selfDefined.getRawValue());
                break;
        }
    }

}
