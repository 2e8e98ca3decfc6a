/*
 * Singleton that answers string, drawable, colour and dimension lookups from one application
 * context. Drawable and colour lookups choose the call by API level, so callers get one method for
 * every version. getInstance must be called with a non-null context the first time, and it stores
 * only that context's application context.
 */
package tw.norratec.gulu.services;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.content.res.AppCompatResources;

/**
 *
 * Wrap around context.getResources() method call, backed by the application context.
 */
public class ResourcesService {

    private Context mContext;

    private static ResourcesService sInstance;

    private ResourcesService(Context context) {
        mContext = context;
    }

    public synchronized static ResourcesService getInstance(Context context) {
        if (sInstance == null) {
            // Storing the application context keeps the singleton independent of any activity
            // passed in; later calls ignore their context argument.
            sInstance = new ResourcesService(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getString(@StringRes int resId) {
        return mContext.getResources().getString(resId);
    }

    public String getString(@StringRes int resId, Object... formatArgs) {
        return mContext.getResources().getString(resId, formatArgs);
    }

    public Drawable getDrawable(@DrawableRes int id) {
        Drawable d;
        // API 23 and up use the theme-aware overload with a null theme, below API 21
        // AppCompatResources loads the drawable, including vector drawables, and API 21 and 22 use
        // the older one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            d = mContext.getResources().getDrawable(id, null);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            d = AppCompatResources.getDrawable(mContext, id);
        }
        else {
            d = mContext.getResources().getDrawable(id);
        }
        return d;
    }

    public @ColorInt int getColor(@ColorRes int id) {
        @ColorInt int color;
        // getColor(int, Theme) exists only from API 23, so older versions fall back to the
        // one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = mContext.getResources().getColor(id, null);
        }
        else {
            color = mContext.getResources().getColor(id);
        }
        return color;
    }

    public float getDimension(@DimenRes int id) {
        return mContext.getResources().getDimension(id);
    }
}
