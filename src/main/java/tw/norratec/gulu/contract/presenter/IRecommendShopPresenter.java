/*
 * Base presenter for shop recommendations: it opens category, price, radius and place filters,
 * takes a selection by position and FilterType, and handles a guide and suggestions.
 */
package tw.norratec.gulu.contract.presenter;

import tw.norratec.gulu.enums.FilterType;

public interface IRecommendShopPresenter extends IBasePresenter {
    void performCategoryFilter();

    void performPriceFilter();

    void performRadiusFilter();

    /**
     * Integer rather than int, so callers can pass null.
     */
    void selectedFilter(Integer position, FilterType type);

    int getSelectedCategoryId();

    void checkGuide();

    void confirmGuide();

    void performPlaceFilter();

    void goSuggestion();
}
