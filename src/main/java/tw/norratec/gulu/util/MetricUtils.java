package tw.norratec.gulu.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Screen measures.
 */
public class MetricUtils {

    public static float convertDPtoPixel(Resources resources, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Width of the display in pixels.
     */
    public static int getPixelsWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
