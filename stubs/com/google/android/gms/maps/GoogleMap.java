package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's GoogleMap, drawn by a plain view (no tiles). A tap on the view, or
 * performMapClick(LatLng) from a test, closes any open info window and reaches the
 * OnMapClickListener; the tapped point maps to the camera target at the view's centre and moves
 * away from it by the zoom's scale. An info window is the InfoWindowAdapter's view, shown as a
 * live child above its marker; clicking it reaches the OnInfoWindowClickListener. The camera moves
 * at once, without animation.
 */
public final class GoogleMap {

    private static final float DEFAULT_ZOOM = 2f;

    private final List<Marker> mMarkers = new ArrayList<>();
    private MapSurface mSurface;
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = DEFAULT_ZOOM;
    private boolean mMyLocationEnabled;
    private OnMapClickListener mOnMapClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;

    GoogleMap() {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * This only records the flag and redraws. The Maps SDK throws SecurityException when no
     * location permission has been granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        redraw();
    }

    /**
     * There is no main-thread check, unlike the Maps SDK, which throws IllegalStateException when
     * its map is used off the main thread.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.getPosition());
        mMarkers.add(marker);
        redraw();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        mTarget = update.target;
        mZoom = update.zoom;
        redraw();
    }

    /**
     * Test hook: a tap on the map at latLng, as a tap on the view would give.
     */
    public void performMapClick(LatLng latLng) {
        hideInfoWindow();
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(latLng);
        }
    }

    /**
     * Called by Marker.showInfoWindow.
     */
    public void showInfoWindow(final Marker marker) {
        mInfoWindowMarker = marker;
        if (mSurface == null) {
            return;
        }
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = mInfoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = wrapInBubble(contents);
                }
            }
        }
        // With no adapter view, only the title is shown, while the Maps SDK's default window shows
        // both the title and the snippet.
        if (window == null) {
            TextView title = new TextView(mSurface.getContext());
            title.setText(marker.getTitle());
            window = wrapInBubble(title);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        // The window stays a live view, so views inside it can take their own clicks. The Maps SDK
        // draws the window as an image and reports only clicks on the whole window.
        mSurface.setInfoWindow(window);
    }

    /**
     * Called by Marker when it moves.
     */
    public void onMarkerChanged(Marker marker) {
        redraw();
    }

    void attach(MapSurface surface) {
        mSurface = surface;
        surface.setMap(this);
        if (mInfoWindowMarker != null) {
            showInfoWindow(mInfoWindowMarker);
        }
    }

    void detach() {
        mSurface = null;
    }

    boolean isAttached() {
        return mSurface != null;
    }

    void onSurfaceTap(LatLng latLng) {
        performMapClick(latLng);
    }

    LatLng getTarget() {
        return mTarget;
    }

    float getZoom() {
        return mZoom;
    }

    boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    List<Marker> getMarkers() {
        return mMarkers;
    }

    Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    private void hideInfoWindow() {
        mInfoWindowMarker = null;
        if (mSurface != null) {
            mSurface.setInfoWindow(null);
        }
    }

    private void redraw() {
        if (mSurface != null) {
            mSurface.requestLayout();
            mSurface.invalidate();
        }
    }

    private View wrapInBubble(View contents) {
        Context context = mSurface.getContext();
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(padding);
        FrameLayout bubble = new FrameLayout(context);
        bubble.setBackground(background);
        bubble.setPadding(padding, padding, padding, padding);
        if (contents.getParent() != null) {
            ((android.view.ViewGroup) contents.getParent()).removeView(contents);
        }
        bubble.addView(contents);
        return bubble;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
