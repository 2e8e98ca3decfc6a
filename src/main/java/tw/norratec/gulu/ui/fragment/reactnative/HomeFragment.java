package tw.norratec.gulu.ui.fragment.reactnative;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import tw.norratec.gulu.R;
import tw.norratec.gulu.enums.SearchType;
import tw.norratec.gulu.ui.fragment.SearchNearbyFragment;

/**
 * Root of the HOME tab. Hosts the "Home" module; the toolbar's search action opens the search hub
 * (SearchNearbyFragment for users and shops) on top of it.
 */
public class HomeFragment extends BaseReacNativeFragment {
    private Toolbar mToolbar;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_frag;
    }

    @Override
    protected String getModuleName() {
        return "Home";
    }

    @Override
    protected Bundle initialProperties() {
        return getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialToolbar();
    }

    private void initialToolbar() {
        // Tab root: no navigation icon.
        mToolbar.setTitle(R.string.tab_home);
        mToolbar.inflateMenu(R.menu.search_menu);
        mToolbar.getMenu().findItem(R.id.action_search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The hub opens with its search bar shown, searching users and shops.
                SearchNearbyFragment fragment = SearchNearbyFragment.newInstance(SearchType.all.getRawValue(), true);
                popTo(fragment, HomeFragment.this);
                return true;
            }
        });
    }
}
