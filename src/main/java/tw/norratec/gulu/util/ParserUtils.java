package tw.norratec.gulu.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import tw.norratec.gulu.R;

/**
 * Turns coordinates into an address and distances into display text.
 */
public class ParserUtils {

    private static Geocoder sGeocoder;
    private static Context sGeocoderContext;

    public interface OnConvertAddressListener {
        void onConvertAddressFinish(String address);
    }

    /**
     * The Geocoder that convertAddress asks, one for each application object.
     */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context appContext = context.getApplicationContext();
        if (sGeocoder == null || sGeocoderContext != appContext) {
            sGeocoder = new Geocoder(appContext, Locale.getDefault());
            sGeocoderContext = appContext;
        }
        return sGeocoder;
    }

    public static void convertAddress(Context context, Location location, OnConvertAddressListener listener) {
        convertAddress(context, location.getLatitude(), location.getLongitude(), listener);
    }

    public static void convertAddress(Context context, LatLng latLng, OnConvertAddressListener listener) {
        convertAddress(context, latLng.latitude, latLng.longitude, listener);
    }

    /**
     * Reverse-geocodes on a worker thread and calls the listener on the main thread with the
     * first address line. When no address can be found the listener gets the text of
     * R.string.cannot_load_location_info, which callers compare against.
     */
    private static void convertAddress(Context context, final double latitude, final double longitude,
                                       final OnConvertAddressListener listener) {
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = null;
                if (Geocoder.isPresent()) {
                    try {
                        List<Address> addresses = getGeocoder(appContext).getFromLocation(latitude, longitude, 1);
                        if (addresses != null && !addresses.isEmpty()
                                && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                            address = addresses.get(0).getAddressLine(0);
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        LogUtils.LOGE("ParserUtils", "convertAddress() fail " + e.getLocalizedMessage());
                    }
                }
                final String result = (address != null)
                        ? address : appContext.getString(R.string.cannot_load_location_info);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConvertAddressFinish(result);
                    }
                });
            }
        }).start();
    }

    /**
     * metres to text: under 1000 as whole metres ("500 m"), else kilometres with at most one
     * decimal ("1 km", "1.5 km").
     */
    public static String convertDistance(Context context, double meters) {
        if (meters < 1000) {
            return String.format(Locale.getDefault(), "%d m", Math.round(meters));
        }
        return new DecimalFormat("0.#").format(meters / 1000) + " km";
    }
}
