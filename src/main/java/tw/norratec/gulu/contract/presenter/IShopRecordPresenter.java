/*
 * Contract for showing one shop record. It answers visibility questions about the owner, the
 * profile and the buttons, gives meal text by position, handles likes and adding or deleting
 * collections, and supplies share text plus an optional link and URL. The photo grid uses
 * per-position column and row spans, a margin and padding, and a width and height that need a
 * Context.
 */
package tw.norratec.gulu.contract.presenter;

import android.content.Context;

import com.google.common.base.Optional;

import tw.norratec.gulu.model.Shop;

public interface IShopRecordPresenter extends IBasePresenter {
    void tapPhoto(int position);

    boolean isRecordOwner();

    boolean isProfileShown();

    boolean isShowMoreButtonShown();

    boolean isBlogButtonShown();

    String getMealNameText(int position);

    String getMealPriceText(int position);

    boolean canShowLikeUsers();

    String getOwnerId();

    Shop getShop();

    int getId();

    void deleteCollectionComplete(int shopCollectionId);

    void selectedCollectionNote();

    void deleteCollection();

    void performCollect();

    void collectedComplete(int shopCollectionId);

    Optional<String> getLink();

    int getShopId();

    String getShareTitleText();

    Optional<String> getShareUrl();

    int getPhotoColumnSpec(int position);

    int getPhotoRowSpec(int position);

    int getPhotoWidth(Context context);

    int getPhotoHeight(Context context);

    int getPhotoMargin();

    int getPhotoLayoutPadding();

    void toggleLikeRecord();

    void selectedLikeUsers();

    int getLastPhotosCount();
}
