/*
 * Search screen base on top of the list status handling of BaseRecycleFragment. onCreateView runs
 * the parent to inflate the status views, then inflates the subclass layout with its toolbar and
 * MaterialSearchView. onViewCreated sets the toolbar title, menu and click handler, then links the
 * search view to the toolbar's search item. Tapping a shop or user pushes that profile with popTo,
 * keeping this screen under it on the back stack.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import tw.norratec.gulu.R;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;

public abstract class BaseSearchFragment extends BaseRecycleFragment {

    protected Toolbar mToolbar;
    protected MaterialSearchView mMaterialSearchView;
    protected final static String SEARCH_TYPE = "search_type";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search menu itself is inflated straight into the toolbar in initialToolbar.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The result is discarded; the call is made only so the parent inflates the loading, empty
        // and failure views.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(getLayoutId(), container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.search_toolbar);
        mMaterialSearchView = (MaterialSearchView) view.findViewById(R.id.search_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar must be set up first: initialToolbar inflates search_menu, and
        // initialSearchBar then looks up action_search in it.
        initialToolbar();
        initialSearchBar();
    }

    protected void initialToolbar(){
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        mToolbar.inflateMenu(R.menu.search_menu);
        mToolbar.setTitle(getToolbarTitle());
        mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickToolbar();
            }
        });
    }

    protected void initialSearchBar(){
        MenuItem item = mToolbar.getMenu().findItem(R.id.action_search);
        // Binding the menu item makes tapping it open the search view.
        mMaterialSearchView.setMenuItem(item);
        mMaterialSearchView.setVoiceSearch(false);
        mMaterialSearchView.setEllipsize(true);
        mMaterialSearchView.setCursorDrawable(R.drawable.custom_cursor);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    abstract protected void onClickToolbar();

    protected void createCustomShop() {}

    protected void clickShop(Shop shop) {
        ShopFragment shopFragment = ShopFragment.newInstance(shop.getId(), false);
        // popTo adds the shop screen on top and hides this one with a back stack entry, so back
        // returns to the results.
        popTo(shopFragment, this);
    }

    protected void clickUser(User user) {
        UserFragment userFragment = UserFragment.newInstance(user.getId());
        // The user screen is pushed the same way as a shop, so back returns here.
        popTo(userFragment, this);
    }

    protected abstract int getLayoutId();

    protected abstract String getToolbarTitle();
}
