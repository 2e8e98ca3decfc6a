package tw.norratec.gulu.contract.view;

import android.graphics.drawable.Drawable;

import com.google.common.base.Optional;

import java.util.List;

import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Shop;

/**
 * Contract for the shop record detail screen. It renders the record piece by piece: photos, owner,
 * shop name, category, district, stars, visit time, meals, note and likes. It drives three action
 * buttons (like shop, edit collection, show shop), each set by an image plus text and colour. It
 * reports the results of likes, collections and deletions, and offers a photo viewer, a blog link
 * and progress and error states.
 */
public interface IShopRecordView {
    void showLoadingProgress(String message);

    /**
     * Guava Optional lets the main photo, the sub-photo list and the owner profile be absent. The
     * sub-photo count is passed separately from the list.
     */
    void showMainPhoto(Optional<String> mainPhoto);

    void showPhotosLayout(Optional<List<String>> subPhotos, int subPhotoCount);

    void showOwnerProfile(Optional<String> ownerProfile);

    void showOwnerName(String ownerName);

    void showShopName(String shopName);

    void showCategory(String category);

    void showDistrict(String district);

    /**
     * The star count comes with the Drawable to draw it with.
     */
    void showStars(int stars, Drawable starIcon);

    void showVisitTime(String visitText);

    void showMealsLayout(int mealsCount);

    void showNote(String note);

    void showLikeImage(Drawable likeImage);

    void showLikeUsers(int latestCount);

    void showLikeText(String likeText, int likeTextColor);

    void unLockLikeShopButton();

    void lockLikeShopButton();

    void updateLikeShopButton(Drawable likeImage);

    void updateLikeShopText(String likeShopText, int likeShopTextColor);

    /**
     * Besides the image, the flag tells whether the shop is already in a collection.
     */
    void updateEditCollectionButton(Drawable editCollectionImage, boolean isInCollection);

    void updateEditCollectionText(String editText, int editTextColor);

    void updateShowShopButton(Drawable showShopImage);

    void updateShowShopText(String showShopText);

    void showSnackbarToEditCollection(Integer errorMessage);

    void onDeleteRecordSuccess(int collectionId);

    void performEditCollection(int collectionId);

    void showDeleteCollectionConfirmDialog();

    void showProgressDialog(String message);

    /**
     * Like and dislike callbacks each carry a like count as an int.
     */
    void onLikeRecord(int likeCount);

    void dismissProgressDialog();

    void onDislikeRecord(int likeCount);

    void zoomInPhoto(int position);

    void performPhotosViewer(List<Photo> photos, int index);

    void openBlog(String blogUrl);

    void onCollectShopComplete(Shop shop);

    void onDeleteRecordFailed(int errorMessage);

    /**
     * Three error views cover a general error, not found and forbidden, each with its own message
     * string.
     */
    void showErrorView(String errorMessage);

    void showNotFoundErrorView(String errorMessage);

    void showForbiddenErrorView(String errorMessage);

    void onDeleteCollectionComplete(int errorMessage);

    void showErrorDialog(String title, String message);

    void showRecordView();
}
