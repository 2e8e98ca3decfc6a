/*
 * Map screen base that hides MainActivity's navigation bar from onCreate to onDestroy and loads a
 * Google map asynchronously. Once the map is ready, it wires tap and info-window listeners and, if
 * location permission is allowed, zooms to the current best location. A tap moves the single
 * shared marker, zooms to level 18 and starts an address lookup whose callback sets the marker
 * title and opens its info window. A place picked in the autocomplete bar moves the same marker
 * and uses the place's address as the title. A click on the info window reaches the subclass
 * through infoWindowClick, unless the title is the lookup-failure string.
 */
package tw.norratec.gulu.ui.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import tw.norratec.gulu.R;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.widget.GuluMapWindow;
import tw.norratec.gulu.util.LocationManager;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.ParserUtils;
import tw.norratec.gulu.util.PermissionChecker;

/**
 * BaseMapView is provide custom map view which have three main feature below
 * 1. click map to show location info
 * 2. it will show your location if you allow permission
 * 3. autocomplete search bar for find location
 */

public abstract class BaseMapViewFragment extends BaseFragment {
    private static final String TAG = LogUtils.makeLogTag(BaseMapViewFragment.class);

    /**
     * The only marker on the map; it is created on first use and then moved, never re-added.
     */
    private Marker mMarker;
    private GuluMapWindow mInfoWindowAdapter;
    /**
     * Assigned in onMapReady; the listeners below reach the map through this field.
     */
    private GoogleMap mMap;

    private OnMapReadyCallback mOnMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mInfoWindowAdapter = new GuluMapWindow(getContext());
            mMap = googleMap;
            mMap.setOnMapClickListener(mOnMapClickListener);
            mMap.setOnInfoWindowClickListener(mOnInfoWindowClickListener);
            mMap.setInfoWindowAdapter(mInfoWindowAdapter);

            // Only the allow result turns on the my-location layer and moves the camera; any other
            // result leaves the default camera.
            switch (PermissionChecker.locationPermission(getContext())) {
                case allow:
                    mMap.setMyLocationEnabled(true);
                    Location location = LocationManager.getInstance(getContext()).getInstantBestLocation();
                    // With no known location, the camera stays where the map started.
                    if (location != null) {
                        updateLocation(location);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private GoogleMap.OnMapClickListener mOnMapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // The first tap creates the marker, and later taps only move it.
            if (mMarker == null) {
                mMarker = mMap.addMarker(new MarkerOptions()
                        .position(latLng));
            }
            mMarker.setPosition(latLng);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            mMap.animateCamera(cameraUpdate);
            // The address arrives later in mOnConvertAddressListener, which sets the title of this
            // same marker.
            ParserUtils.convertAddress(getContext(), latLng, mOnConvertAddressListener);
        }
    };

    private GoogleMap.OnInfoWindowClickListener mOnInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            String loadLocationError = ResourcesService.getInstance(getContext()).getString(R.string.cannot_load_location_info);
            // The failure string is used as the marker title when address lookup fails, so clicks
            // on such a window are ignored rather than passed to infoWindowClick.
            if (!marker.getTitle().equals(loadLocationError)) {
                infoWindowClick(marker);
                LogUtils.LOGI(TAG, marker.getTitle());
            }
        }
    };

    private ParserUtils.OnConvertAddressListener mOnConvertAddressListener = new ParserUtils.OnConvertAddressListener() {
        @Override
        public void onConvertAddressFinish(String address) {
            String loadLocationError = ResourcesService.getInstance(getContext()).getString(R.string.cannot_load_location_info);
            // A failed lookup hides the click prompt in the info window, and a real address shows
            // it.
            if (address.equals(loadLocationError)) {
                mInfoWindowAdapter.hiddenClickText();

            } else {
                mInfoWindowAdapter.showClickText();
            }
            // The marker already exists here, because onMapClick creates it before starting the
            // lookup.
            mMarker.setTitle(address);
            mMarker.showInfoWindow();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide bottom navigation bar
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hiddenNavigationBar(true);
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_view_frag, container, false);
        // The map child fragment comes from the just-inflated map_view_frag layout, and onMapReady
        // runs once the map has loaded.
        getSupportMapFragment().getMapAsync(mOnMapReadyCallback);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // show bottom navigation bar
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hiddenNavigationBar(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getSupportPlaceAutocompleteFragment().setOnPlaceSelectedListener(new PlaceSelectionListener() {
            /**
             * Callback invoked when a place has been selected from the PlaceAutocompleteFragment.
             */
            @Override
            public void onPlaceSelected(Place place) {
                // The title is set straight from the place's address, with no lookup, so the
                // click-prompt state in the adapter stays as the last tap left it.
                updateLocation(place.getLatLng());
                if (mMarker == null) {
                    mMarker = mMap.addMarker(new MarkerOptions()
                            .position(place.getLatLng()));
                }
                mMarker.setPosition(place.getLatLng());
                mMarker.setTitle(place.getAddress().toString());
                mMarker.showInfoWindow();
            }

            /**
             * Callback invoked when PlaceAutocompleteFragment encounters an error.
             */
            @Override
            public void onError(Status status) {
                LogUtils.LOGE(TAG, "An error occurred: " + status);
            }
        });
    }

    /**
     * Centers on the location at zoom 18, the same level used for taps and place picks.
     */
    private void updateLocation(Location location) {
        LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 18));
    }

    /**
     * Copies the coordinates into a new LatLng and zooms to 18, the same as the Location overload.
     */
    private void updateLocation(LatLng latLng) {
        LatLng latlng = new LatLng(latLng.latitude, latLng.longitude);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 18));
    }

    private SupportPlaceAutocompleteFragment getSupportPlaceAutocompleteFragment(){
        return (SupportPlaceAutocompleteFragment)getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
    }

    private SupportMapFragment getSupportMapFragment(){
        return (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * Receives the marker whose title is a resolved address or place address, never the failure
     * string.
     */
    protected abstract void infoWindowClick(Marker marker);
}
