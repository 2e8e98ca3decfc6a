package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

/**
 * Part of the stand-in for the Maps SDK: the view behind SupportMapFragment. A light rectangle
 * with a grid, a label naming the camera target, and markers as red dots. The point under a tap
 * is the camera target plus the tap's offset from the centre at 256 dp per world width at zoom 0
 * (no Mercator projection). A click without a touch point (e.g. performClick) is a tap on the
 * centre.
 */
class MapSurface extends FrameLayout {

    private final Paint mGridPaint = new Paint();
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private GoogleMap mMap;
    private View mInfoWindow;
    private float mTouchX = -1;
    private float mTouchY = -1;

    MapSurface(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(0xFFE8E6E1);
        mGridPaint.setColor(0xFFD6D3CC);
        mGridPaint.setStrokeWidth(mDensity);
        mLabelPaint.setColor(0xFF5F6368);
        mLabelPaint.setTextSize(12 * mDensity);
        mMarkerPaint.setColor(0xFFE53935);
        mMarkerStrokePaint.setColor(0xFFFFFFFF);
        mMarkerStrokePaint.setStyle(Paint.Style.STROKE);
        mMarkerStrokePaint.setStrokeWidth(2 * mDensity);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float x = mTouchX >= 0 ? mTouchX : getWidth() / 2f;
                float y = mTouchY >= 0 ? mTouchY : getHeight() / 2f;
                mTouchX = -1;
                mTouchY = -1;
                if (mMap != null) {
                    mMap.onSurfaceTap(fromScreen(x, y));
                }
            }
        });
    }

    void setMap(GoogleMap map) {
        mMap = map;
        invalidate();
    }

    void setInfoWindow(View window) {
        if (mInfoWindow != null) {
            removeView(mInfoWindow);
        }
        mInfoWindow = window;
        if (window != null) {
            if (window.getParent() != null) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getX();
            mTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mInfoWindow == null || mMap == null || mMap.getInfoWindowMarker() == null) {
            return;
        }
        float[] point = toScreen(mMap.getInfoWindowMarker().getPosition());
        int width = mInfoWindow.getMeasuredWidth();
        int height = mInfoWindow.getMeasuredHeight();
        int x = Math.round(point[0]) - width / 2;
        int y = Math.round(point[1] - 10 * mDensity) - height;
        x = Math.max(0, Math.min(x, getWidth() - width));
        y = Math.max(0, Math.min(y, getHeight() - height));
        mInfoWindow.layout(x, y, x + width, y + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = 48 * mDensity;
        for (float x = step; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), mGridPaint);
        }
        for (float y = step; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, mGridPaint);
        }
        if (mMap == null) {
            return;
        }
        LatLng target = mMap.getTarget();
        String label = String.format(Locale.US, "Map  %.5f, %.5f  zoom %.0f%s", target.latitude,
                target.longitude, mMap.getZoom(), mMap.isMyLocationEnabled() ? "  (my location on)" : "");
        canvas.drawText(label, 8 * mDensity, 20 * mDensity, mLabelPaint);
        for (Marker marker : mMap.getMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            float[] point = toScreen(marker.getPosition());
            canvas.drawCircle(point[0], point[1], 7 * mDensity, mMarkerPaint);
            canvas.drawCircle(point[0], point[1], 7 * mDensity, mMarkerStrokePaint);
        }
    }

    private double degreesPerPixel() {
        return 360.0 / (256.0 * mDensity * Math.pow(2, mMap.getZoom()));
    }

    /**
     * Latitude moves by the same degrees per pixel as longitude, unlike the Maps SDK, whose
     * Mercator projection stretches latitude away from the equator. For example, at zoom 1 and
     * density 2 a pixel is 360 / (256 × 2 × 2) ≈ 0.35°, so a tap 100 px right of centre lands
     * about 35.16° east of the target.
     */
    private LatLng fromScreen(float x, float y) {
        LatLng target = mMap.getTarget();
        double scale = degreesPerPixel();
        return new LatLng(target.latitude - (y - getHeight() / 2f) * scale,
                target.longitude + (x - getWidth() / 2f) * scale);
    }

    private float[] toScreen(LatLng latLng) {
        LatLng target = mMap.getTarget();
        double scale = degreesPerPixel();
        return new float[] {
                (float) (getWidth() / 2f + (latLng.longitude - target.longitude) / scale),
                (float) (getHeight() / 2f - (latLng.latitude - target.latitude) / scale)
        };
    }
}
