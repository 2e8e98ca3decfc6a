/*
 * Hosts the Shop React Native screen for one shop id, full screen, with a snackbar the script side
 * can request. All three factories set the id, the pending flag and the mode, which is stored as a
 * ShopMode index and defaults to normal; only the third also sets an initial segment.
 * initialProperties returns those arguments unchanged. showSnackbar relies on onViewCreated having
 * found the coordinator layout first.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.facebook.react.bridge.Callback;

import tw.norratec.gulu.R;
import tw.norratec.gulu.enums.ShopMode;
import tw.norratec.gulu.services.ResourcesService;

/**
 * Use the {@link ShopFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShopFragment extends BaseReacNativeFragment {
    private static final String IS_PENDING = "isPending";
    private static final String SHOP_ID = "id";
    private static final String SHOP_MODE = "mode";
    private static final String INIT_SEGMENT = "initialSegment";
    /**
     * Anchor for the snackbar; null until onViewCreated runs.
     */
    private CoordinatorLayout mCoordinatorLayout;

    public static ShopFragment newInstance(int shopId, boolean isPending, ShopMode shopMode) {
        Bundle args = new Bundle();
        args.putInt(SHOP_ID, shopId);
        args.putBoolean(IS_PENDING, isPending);
        // Stored as the enum's int index from getIndex, not as the enum itself.
        args.putInt(SHOP_MODE, shopMode.getIndex());
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ShopFragment newInstance(int shopId, boolean isPending) {
        Bundle args = new Bundle();
        args.putInt(SHOP_ID, shopId);
        args.putBoolean(IS_PENDING, isPending);
        args.putInt(SHOP_MODE, ShopMode.normal.getIndex());
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public static ShopFragment newInstance(int shopId, boolean isPending, int initSegment) {
        Bundle args = new Bundle();
        args.putInt(SHOP_ID, shopId);
        args.putBoolean(IS_PENDING, isPending);
        args.putInt(SHOP_MODE, ShopMode.normal.getIndex());
        // Only this factory sets initialSegment; the others leave the key absent.
        args.putInt(INIT_SEGMENT, initSegment);
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_frag;
    }

    @Override
    protected String getModuleName() {
        return "Shop";
    }

    @Override
    protected Bundle initialProperties() {
        return getArguments();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCoordinatorLayout = (CoordinatorLayout)view.findViewById(R.id.coordinator_layout);
        setFullScreen();
    }

    public void showSnackbar(String message, final Callback callback) {
        Snackbar snackbar = Snackbar.make(mCoordinatorLayout, message, Snackbar.LENGTH_LONG);
        // Replaces the LENGTH_LONG duration with an explicit 4000 ms.
        snackbar.setDuration(4000);
        // The action is labelled with the edit string, and tapping it invokes the script-side
        // callback with no arguments.
        snackbar.setAction(ResourcesService.getInstance(getContext()).getString(R.string.edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.invoke();
            }
        });
        snackbar.show();
    }
}
