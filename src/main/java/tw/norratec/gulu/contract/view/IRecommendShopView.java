/*
 * Contract for a shop recommendation screen. It shows locating progress and a guide, fills the
 * category, price range, radius and place text, warns when location is needed, and navigates to
 * the results, the place list or the category list.
 */
package tw.norratec.gulu.contract.view;

import java.util.List;

import tw.norratec.gulu.enums.FilterType;
import tw.norratec.gulu.model.Category;
import tw.norratec.gulu.model.RecommendShopFilter;

public interface IRecommendShopView {
    void showLocatingProgress();

    void showRecommendGuide();

    void updateCategoryText(CharSequence categoryText);

    void updatePriceRangeText(CharSequence priceRangeText);

    void updateRadiusText(CharSequence radiusText);

    void updatePlaceText(CharSequence placeText);

    void showNeedLocationToast(String message);

    void popToRecommendResult(RecommendShopFilter filter);

    void popToPlaceList();

    void popToCategoryList(List<Category> categories);

    /**
     * The dialog gets a title, the item labels, the label now selected, and a FilterType that says
     * which filter it edits.
     */
    void popFilterDialog(String title, String[] items, String selectedText, FilterType filterType);
}
