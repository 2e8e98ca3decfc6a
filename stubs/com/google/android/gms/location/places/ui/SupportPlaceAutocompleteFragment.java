package com.google.android.gms.location.places.ui;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Stand-in for Google Places' SupportPlaceAutocompleteFragment, on the support-library Fragment.
 * Its view is a single-line EditText with no suggestion list. Submitting the text (IME search
 * action or Enter) looks it up with android.location.Geocoder.getFromLocationName (the API 33
 * listener form, whose answer may come on another thread) and hands the first address to
 * onPlaceSelected on the main looper, or calls onError when there is none.
 * Under Robolectric the results come from shadowOf(fragment.getGeocoder()).setFromLocation(..);
 * a test can also call selectPlace(place) directly.
 */
public class SupportPlaceAutocompleteFragment extends Fragment {

    private static final int STATUS_NO_RESULTS = 8;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private PlaceSelectionListener mListener;
    private Geocoder mGeocoder;

    public SupportPlaceAutocompleteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGeocoder = new Geocoder(inflater.getContext());
        EditText input = new EditText(inflater.getContext());
        input.setHint(android.R.string.search_go);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    lookUp(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        return input;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        mListener = listener;
    }

    /**
     * Test hook: the user picked this place.
     */
    public void selectPlace(Place place) {
        if (mListener != null) {
            mListener.onPlaceSelected(place);
        }
    }

    public Geocoder getGeocoder() {
        return mGeocoder;
    }

    private void lookUp(final String text) {
        if (text.trim().isEmpty()) {
            return;
        }
        mGeocoder.getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                postResult(text, addresses);
            }

            @Override
            public void onError(String errorMessage) {
                postResult(text, null);
            }
        });
    }

    private void postResult(final String text, final List<Address> addresses) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null || !isAdded()) {
                    return;
                }
                if (addresses == null || addresses.isEmpty()) {
                    mListener.onError(new Status(STATUS_NO_RESULTS, "No place found for \"" + text + "\""));
                } else {
                    mListener.onPlaceSelected(new AddressPlace(addresses.get(0), text));
                }
            }
        });
    }

    /**
     * A Place made from a Geocoder address; the address line, else the searched text, is its
     * address.
     */
    private static final class AddressPlace implements Place {

        private final LatLng mLatLng;
        private final CharSequence mAddress;

        AddressPlace(Address address, String text) {
            mLatLng = new LatLng(address.getLatitude(), address.getLongitude());
            String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            mAddress = line != null ? line : text;
        }

        @Override
        public LatLng getLatLng() {
            return mLatLng;
        }

        @Override
        public CharSequence getAddress() {
            return mAddress;
        }
    }
}
