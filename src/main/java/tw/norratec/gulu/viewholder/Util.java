package tw.norratec.gulu.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class Util {

    private Util() {
    }

    /**
     * Largest value of the array, e.g. the last visible position over all spans of a
     * StaggeredGridLayoutManager.
     */
    public static int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Inflates a layout with no parent, so its root gets its layout params from whatever it is
     * added to.
     */
    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
