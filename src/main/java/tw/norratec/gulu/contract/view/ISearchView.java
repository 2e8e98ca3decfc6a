/*
 * Search results over a List of Object, with a custom-shop button toggle, a photo-load hook and a
 * short-query notice.
 */
package tw.norratec.gulu.contract.view;

import java.util.List;

import tw.norratec.gulu.contract.view.base.IBaseListView;

public interface ISearchView extends IBaseListView<List<Object>> {
    void showCreateCustomShopButton(boolean show);

    void onGooglePlacePhotosComplete();

    void notifyQueryTextTooShort(String message);
}
