/*
 * Reuses the nearby-search screen in its pickShop search type to choose a shop: the search box
 * opens at once, and a clicked shop is posted as a ShopSelectedEvent through EventService rather
 * than opened. History opens SearchHistoryFragment, shop searches keep the parent's behavior, and
 * user searches are ignored.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.List;

import tw.norratec.gulu.enums.SearchType;
import tw.norratec.gulu.event.ShopSelectedEvent;
import tw.norratec.gulu.model.Place;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.services.EventService;

public class PickShopFragment extends SearchNearbyFragment {

    public static PickShopFragment newInstance() {
        Bundle args = new Bundle();
        // The search type travels in the arguments, so it survives recreation.
        args.putInt("search_type", SearchType.pickShop.getRawValue());
        PickShopFragment fragment = new PickShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the search view the parent prepared exists before it
        // is opened.
        mMaterialSearchView.showSearch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void clickShop(Shop shop) {
        // The choice reaches subscribers of ShopSelectedEvent; this fragment does no navigation on
        // a click.
        EventService.getInstance().post(new ShopSelectedEvent(shop));
    }

    @Override
    protected void popToSearchHistoryFragment(List<Object> history) {
        // Pushes the history screen through popTo with this fragment as the one being left.
        SearchHistoryFragment searchHistoryFragment = SearchHistoryFragment.newInstance(history);
        popTo(searchHistoryFragment, this);
    }

    @Override
    public void popToSearchesFragmentWithShops(Place.ContentType type, @Nullable Integer placeId, @Nullable Double lat, @Nullable Double lng, String query) {
        super.popToSearchesFragmentWithShops(type, placeId, lat, lng, query);
    }

    @Override
    public void popToSearchesFragmentWithUsers(String query){
        // do nothing
    }
}
