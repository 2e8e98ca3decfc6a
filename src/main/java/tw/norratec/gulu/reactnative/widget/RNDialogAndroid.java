/*
 * Bridges JavaScript calls to a native material dialog. show and dismiss both post their work to
 * the UI thread, so the single mMaterialDialog field is only read and replaced there. show closes
 * any open dialog first, then builds a new one from whichever option keys are present. It keeps
 * the shown dialog so that a later dismiss, or the next show, can close it.
 */
package tw.norratec.gulu.reactnative.widget;

import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * "DialogAndroid" for JS: a material dialog on the current activity, built from the options map
 * (title, content, positiveText, negativeText, items). The user's choice is reported once through
 * the callback: "onPositive", "onNegative" or "itemsCallback" with the item's index and text.
 * A dialog closed by Back or an outside tap reports nothing.
 */
public class RNDialogAndroid extends ReactContextBaseJavaModule {

    /**
     * Holds the last shown dialog and stays set after that dialog closes. dismissDialog's
     * isShowing check covers that case.
     */
    private MaterialDialog mMaterialDialog;

    public RNDialogAndroid(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name among React Native's native modules.
        return "DialogAndroid";
    }

    @ReactMethod
    public void show(final ReadableMap options, final Callback callback) {
        // React methods are not called on the UI thread, and building, showing and dismissing
        // dialogs must happen there.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one dialog at a time; a new one replaces the shown one.
                dismissDialog();
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getCurrentActivity());
                if (options.hasKey("title")) {
                    builder.title(options.getString("title"));
                }
                if (options.hasKey("content")) {
                    builder.content(options.getString("content"));
                }
                if (options.hasKey("positiveText")) {
                    builder.positiveText(options.getString("positiveText"));
                    // A button whose text key is absent gets no listener either, so that button
                    // can never report.
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            callback.invoke("onPositive");
                        }
                    });
                }
                if (options.hasKey("negativeText")) {
                    builder.negativeText(options.getString("negativeText"));
                    builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            callback.invoke("onNegative");
                        }
                    });
                }
                // Items are read as strings in array order, so the reported position is the index
                // in the JavaScript array. For example, tapping the second entry of ["A","B"]
                // invokes ("itemsCallback", 1, "B").
                if (options.hasKey("items")) {
                    ReadableArray items = options.getArray("items");
                    List<String> itemTexts = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        itemTexts.add(items.getString(i));
                    }
                    builder.items(itemTexts);
                    builder.itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            callback.invoke("itemsCallback", position, text.toString());
                        }
                    });
                }
                // builder.show() builds the dialog and shows it at once. Keeping the result is
                // what lets dismiss and the next show close it.
                mMaterialDialog = builder.show();
            }
        });
    }

    @ReactMethod
    public void dismiss() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    /**
     * Does nothing when no dialog was shown or it is already closed.
     */
    private void dismissDialog() {
        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
            mMaterialDialog.dismiss();
        }
    }
}
