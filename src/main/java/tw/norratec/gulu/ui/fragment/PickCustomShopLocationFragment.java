/*
 * A map screen for choosing a custom shop location. Tapping a marker's info window posts a
 * PickAddressEvent with that marker's title on the EventService bus for other screens to pick up.
 * The fragment is itself registered on the bus from onCreate until onDestroy.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.Marker;

import tw.norratec.gulu.event.PickAddressEvent;
import tw.norratec.gulu.services.EventService;

public class PickCustomShopLocationFragment extends BaseMapViewFragment {

    public static PickCustomShopLocationFragment newInstance() {
        Bundle args = new Bundle();
        PickCustomShopLocationFragment fragment = new PickCustomShopLocationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventService.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventService.getInstance().unregister(this);
    }

    @Override
    protected void infoWindowClick(Marker marker) {
        EventService.getInstance().post(new PickAddressEvent(marker.getTitle()));
    }
}
