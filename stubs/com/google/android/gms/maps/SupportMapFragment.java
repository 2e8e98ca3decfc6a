package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's SupportMapFragment, on the support-library Fragment so it can be a
 * static fragment tag in a child FragmentManager. Its view is the stand-in map (see GoogleMap);
 * getMapAsync delivers the GoogleMap on the main looper once that view exists.
 */
public class SupportMapFragment extends Fragment {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private final GoogleMap mMap = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapSurface surface = new MapSurface(inflater.getContext());
        mMap.attach(surface);
        deliverPendingCallbacks();
        return surface;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap.detach();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mPendingCallbacks.add(callback);
        if (mMap.isAttached()) {
            deliverPendingCallbacks();
        }
    }

    private void deliverPendingCallbacks() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without a view the callbacks wait for the next onCreateView.
                if (!mMap.isAttached()) {
                    return;
                }
                List<OnMapReadyCallback> callbacks = new ArrayList<>(mPendingCallbacks);
                mPendingCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(mMap);
                }
            }
        });
    }
}
