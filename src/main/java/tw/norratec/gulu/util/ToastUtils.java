package tw.norratec.gulu.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * One shared Toast is reused for every message. Only the first caller's application context is
     * kept, and later contexts are ignored.
     */
    private static ToastUtils sInstance;

    private Toast mToast;

    public static synchronized ToastUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ToastUtils(context);
        }
        return sInstance;
    }

    private ToastUtils(Context context) {
        mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
    }

    public void show(String msg) {
        mToast.setText(msg);
        mToast.show();
    }

    public  void show(int stringResId) {
        mToast.setText(stringResId);
        mToast.show();
    }

}
