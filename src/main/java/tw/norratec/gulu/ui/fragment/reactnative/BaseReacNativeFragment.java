/*
 * Base fragment that hosts a React Native screen inside a native fragment. Subclasses supply the
 * layout (which must contain a ReactRootView with id react_root_view), the JavaScript module name
 * and optionally the initial properties. The ReactInstanceManager comes from the host
 * BaseActivity. The React app is started in onViewCreated and unmounted in onDestroyView, so it
 * lives exactly as long as the view.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import tw.norratec.gulu.R;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;

public abstract class BaseReacNativeFragment extends BaseFragment {
    protected ReactRootView mReactRootView;
    protected ReactInstanceManager mReactInstanceManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached at attach time; the host activity must be a BaseActivity.
        mReactInstanceManager = ((BaseActivity) getActivity()).getReactInstanceManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mReactRootView = (ReactRootView) view.findViewById(R.id.react_root_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetches the manager again if the activity had none when the fragment was attached.
        if (mReactInstanceManager == null) {
            mReactInstanceManager = ((BaseActivity) getActivity()).getReactInstanceManager();
        }
        // initialProperties() is called here, so subclasses can prepare their properties (for
        // example by injecting dependencies) inside that method.
        mReactRootView.startReactApplication(mReactInstanceManager, getModuleName(), initialProperties());
    }

    @Override
    public void onDestroyView() {
        if (mReactRootView != null) {
            // Unmounting before super releases the JavaScript app while the view still exists;
            // nulling the field makes a second call a no-op.
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        super.onDestroyView();
    }

    protected Bundle initialProperties() {
        // By default the JavaScript module starts with no initial properties.
        return null;
    }

    protected abstract int getLayoutId();

    protected abstract String getModuleName();
}
