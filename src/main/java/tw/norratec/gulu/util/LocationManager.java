package tw.norratec.gulu.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide wrapper of the system LocationManager. getInstantBestLocation answers at once from the
 * last known fixes; updateLocation asks the enabled providers for one new fix and reports it to
 * every registered callback on the main thread.
 */
public class LocationManager {

    private static final String TAG = "LocationManager";

    /**
     * How long updateLocation waits for a fix before onLocateTimeout.
     */
    private static final long LOCATE_TIMEOUT_MILLIS = 10 * 1000L;

    /**
     * A fix older than this than another one counts as worse, whatever its accuracy.
     */
    private static final long SIGNIFICANTLY_NEWER_MILLIS = 2 * 60 * 1000L;

    private static final String[] PROVIDERS = {
            android.location.LocationManager.GPS_PROVIDER,
            android.location.LocationManager.NETWORK_PROVIDER,
            android.location.LocationManager.PASSIVE_PROVIDER
    };

    private static LocationManager sInstance;

    private final android.location.LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnLocateCallback> mCallbacks = new ArrayList<>();

    /**
     * The last fix delivered by updateLocation, so getInstantBestLocation knows it too.
     */
    private Location mLastLocation;
    private boolean isUpdating;

    public interface OnLocateCallback {
        void onLocateSuccess(Location location);

        void onLocateTimeout();

        /**
         * status is a LocationProvider constant: OUT_OF_SERVICE (0), TEMPORARILY_UNAVAILABLE (1)
         * or AVAILABLE (2).
         */
        void onLocateStatusChange(int status);
    }

    public static synchronized LocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private LocationManager(Context context) {
        mLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerCallback(OnLocateCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(OnLocateCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * True when GPS or network location is switched on.
     */
    public boolean isProviderEnabled() {
        return mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The best of the providers' last known fixes and the last fix updateLocation got, or null
     * when there is none (or no location permission).
     */
    public Location getInstantBestLocation() {
        Location best = mLastLocation;
        for (String provider : PROVIDERS) {
            try {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (isBetterLocation(location, best)) {
                    best = location;
                }
            } catch (SecurityException e) {
                LogUtils.LOGE(TAG, "getLastKnownLocation() " + provider + " " + e.getLocalizedMessage());
            }
        }
        return best;
    }

    /**
     * Requests one fix from each enabled provider. The first fix ends the update; no fix within
     * 10 seconds ends it with onLocateTimeout. A call while an update is running only waits for
     * that update. Without any enabled provider, or without permission, the callbacks get
     * onLocateStatusChange(OUT_OF_SERVICE).
     */
    public void updateLocation() {
        if (isUpdating) {
            return;
        }

        boolean requested = false;
        for (String provider : new String[]{
                android.location.LocationManager.GPS_PROVIDER,
                android.location.LocationManager.NETWORK_PROVIDER}) {
            if (!mLocationManager.isProviderEnabled(provider)) {
                continue;
            }
            try {
                mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
                requested = true;
            } catch (SecurityException e) {
                LogUtils.LOGE(TAG, "requestLocationUpdates() " + provider + " " + e.getLocalizedMessage());
            }
        }

        if (requested) {
            isUpdating = true;
            mHandler.postDelayed(mTimeoutRunnable, LOCATE_TIMEOUT_MILLIS);
        } else {
            notifyStatusChange(LocationProvider.OUT_OF_SERVICE);
        }
    }

    private void stopUpdating() {
        isUpdating = false;
        mHandler.removeCallbacks(mTimeoutRunnable);
        try {
            mLocationManager.removeUpdates(mLocationListener);
        } catch (SecurityException e) {
            LogUtils.LOGE(TAG, "removeUpdates() " + e.getLocalizedMessage());
        }
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!isUpdating) {
                return;
            }
            stopUpdating();
            mLastLocation = location;
            // A copy, since a callback may unregister itself while being called.
            for (OnLocateCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onLocateSuccess(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            notifyStatusChange(status);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopUpdating();
            for (OnLocateCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onLocateTimeout();
            }
        }
    };

    private void notifyStatusChange(int status) {
        for (OnLocateCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onLocateStatusChange(status);
        }
    }

    /**
     * A much newer fix wins; otherwise the more accurate one, and on equal accuracy the newer.
     */
    private static boolean isBetterLocation(Location location, Location current) {
        if (location == null) {
            return false;
        }
        if (current == null) {
            return true;
        }
        long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > SIGNIFICANTLY_NEWER_MILLIS) {
            return true;
        } else if (timeDelta < -SIGNIFICANTLY_NEWER_MILLIS) {
            return false;
        }
        float accuracyDelta = location.getAccuracy() - current.getAccuracy();
        if (accuracyDelta < 0) {
            return true;
        }
        return accuracyDelta == 0 && timeDelta > 0;
    }
}
