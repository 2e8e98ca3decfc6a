/*
 * Hosts the "Explore" React Native module, with the arguments set in newInstance (an empty Bundle)
 * as its initial properties, under a toolbar that carries only a title. The overrides supply the
 * layout, module name and properties the base class asks for.
 */
package tw.norratec.gulu.ui.fragment.reactnative;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tw.norratec.gulu.R;

/**
 * Root of the EXPLORE tab. Hosts the "Explore" module, which opens discoveries through
 * RNExploreManager.showDiscovery.
 */
public class ExploreFragment extends BaseReacNativeFragment {
    private Toolbar mToolbar;

    public static ExploreFragment newInstance() {
        Bundle args = new Bundle();
        ExploreFragment fragment = new ExploreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.explore_frag;
    }

    @Override
    protected String getModuleName() {
        return "Explore";
    }

    @Override
    protected Bundle initialProperties() {
        return getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The toolbar is found in the view the superclass returns, so this lookup has to come
        // after the super call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tab root: title only, no navigation icon.
        mToolbar.setTitle(R.string.tab_explore);
    }
}
