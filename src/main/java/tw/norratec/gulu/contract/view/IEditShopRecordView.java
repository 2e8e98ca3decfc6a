/*
 * Contract for a form that creates or edits a shop record. Stars, meal name, shop, note, note
 * length, custom shop name and meal price each get their own error toggle, taking a flag and, for
 * price, a message. Setters push note text, note count, stars, meals, photos and the selected or
 * custom shop back into the form. Creating and updating each have their own completion callback,
 * beside progress, post-error and unprocessable-error dialogs.
 */
package tw.norratec.gulu.contract.view;

import java.util.List;

import tw.norratec.gulu.model.Meal;

public interface IEditShopRecordView {
    void showStarsError(boolean isEmpty);

    void showMealNameError(boolean isExist);

    void showShopError(boolean isExist);

    void showNoteError(boolean isEmpty);

    void showNoteCountError(boolean isMax);

    void updateNoteText(String note);

    void updateStars(int starCount);

    void updateMeals(List<Meal> meals);

    void updatePhotos();

    /**
     * The image resource id is a boxed Integer, so null can be passed.
     */
    void onUpdateRecordComplete(String name, Integer imageResId);

    void showCustomShopNameError(boolean isEmpty);

    void updateNoteCount(int count);

    void showMealPriceError(String message, boolean isError);

    void updateSelectedShop(String shopName);

    void showProgressDialog(String message);

    void onDeletePhoto();

    void onCreateRecordComplete(String name);

    void showPostErrorDialog(String message);

    void showUnporcessableError(String title, String message);

    void updateCustomShop(String shopName, String shopAddress);
}
