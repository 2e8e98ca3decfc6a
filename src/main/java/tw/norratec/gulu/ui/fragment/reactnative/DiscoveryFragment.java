/*
 * Opens the "Discovery" React Native screen for one discovery id, passing the argument bundle as
 * its initial properties. While the fragment is created it logs an analytics event, and while it
 * is hosted in MainActivity it hides that activity's navigation bar until onDestroy. It also gives
 * callers two native hooks: forwarding the hardware back button to JavaScript, and showing a
 * Snackbar whose action calls back into JavaScript.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import tw.norratec.gulu.R;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.util.FirebaseHelper;

public class DiscoveryFragment extends BaseReacNativeFragment {
    private CoordinatorLayout mCoordinatorLayout;

    public static DiscoveryFragment newInstance(Integer id) {
        Bundle args = new Bundle();
        // id is unboxed here, so it must be non-null; JavaScript reads it as discoveryId.
        args.putInt("discoveryId", id);
        DiscoveryFragment fragment = new DiscoveryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.discovery_frag;
    }

    @Override
    protected String getModuleName() {
        return "Discovery";
    }

    @Override
    protected Bundle initialProperties() {
        return getArguments();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseHelper.AnalyticsLog(getContext(), "探索頁面");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCoordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        // Hidden here and shown again in onDestroy; other host activities are left unchanged.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).hiddenNavigationBar(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).hiddenNavigationBar(false);
    }

    public void onBackPress() {
        // Forwards the hardware back press to JavaScript. The press is ignored if the React
        // context is not ready yet.
        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        if (reactContext == null)
            return;
        DeviceEventManagerModule deviceEventManagerModule =
                Assertions.assertNotNull(reactContext)
                        .getNativeModule(DeviceEventManagerModule.class);
        // The back press is handed to JavaScript, which decides what to do with it.
        deviceEventManagerModule.emitHardwareBackPressed();
    }

    public void showSnackbar(String string, final Callback callback) {
        // Needs the view to exist, because mCoordinatorLayout is only set in onViewCreated.
        Snackbar snackbar = Snackbar.make(mCoordinatorLayout, string, Snackbar.LENGTH_LONG);
        // Replaces the LENGTH_LONG duration with an explicit 4000 ms.
        snackbar.setDuration(4000);
        snackbar.setAction(ResourcesService.getInstance(getContext()).getString(R.string.edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The JavaScript callback runs when the user taps the edit action.
                callback.invoke();
            }
        });
        snackbar.show();

    }

}
