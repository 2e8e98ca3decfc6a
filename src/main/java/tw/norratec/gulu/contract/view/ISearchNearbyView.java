/*
 * A nearby-search list over IBaseListView of Object, with location permission, location text,
 * locate-error, locate-denied and no-GPS prompts, and handoff to shop or user searches.
 */
package tw.norratec.gulu.contract.view;

import java.util.List;

import javax.annotation.Nullable;

import tw.norratec.gulu.contract.view.base.IBaseListView;
import tw.norratec.gulu.model.Place;

public interface ISearchNearbyView extends IBaseListView<List<Object>> {
    void onGooglePlacePhotosComplete();

    void requestLocationPermission();

    void showSearchLocation(CharSequence locationText);

    void showLocateError(String message);

    void showLocateDenied();

    void popToSearchesFragmentWithShops(Place.ContentType contentType, @Nullable Integer type, @Nullable Double lat, @Nullable Double lng, String query);

    void popToSearchesFragmentWithUsers(String query);

    void showNoGPSDialog();
}
