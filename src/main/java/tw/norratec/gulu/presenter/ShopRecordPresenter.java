/*
 * Drives a screen that shows one shop record. loadData fetches the record by id, and
 * RecordApiCallBack hands it to deliverView, which pushes each display field to a weakly held
 * view. start or reloadData must run first: deliverView sets mRecord and mShop, and most other
 * methods read those without null checks. The presenter also handles liking the record, collecting
 * or uncollecting its shop, deleting the record and laying out a photo grid. Results come back
 * through four static nested callbacks that hold the presenter weakly, so a result is dropped when
 * the presenter or view is gone.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.google.common.base.Optional;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.api.collections.CollectionApi;
import tw.norratec.gulu.api.collections.CollectionApiService;
import tw.norratec.gulu.api.records.RecordApi;
import tw.norratec.gulu.api.records.RecordApiService;
import tw.norratec.gulu.contract.presenter.IShopRecordPresenter;
import tw.norratec.gulu.contract.view.IShopRecordView;
import tw.norratec.gulu.model.Collection;
import tw.norratec.gulu.model.Meal;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Record;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.postBody.CollectionBody;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.DateUtils;
import tw.norratec.gulu.util.FirebaseHelper;
import tw.norratec.gulu.util.MetricUtils;
import tw.norratec.gulu.util.SharePrefsHelper;

public class ShopRecordPresenter implements IShopRecordPresenter {

    /**
     * Held weakly so the presenter does not keep a finished view alive; view calls are preceded by
     * an isViewPresent check.
     */
    private WeakReference<IShopRecordView> mView;

    /**
     * Set by the application component's inject call at the end of the constructor; isRecordOwner
     * reads the current user id from it.
     */
    @Inject public SharePrefsHelper mSharePrefsHelper;
    /**
     * The id passed by the caller. loadRecord, deleteRecord, selectedLikeUsers and DeleteCallBack
     * use it, and getId and getShareUrl fall back to it before a load.
     */
    @Nullable private Integer mRecordId;
    /**
     * Null until the first successful load, when deliverView sets it.
     */
    @Nullable private Record mRecord;
    /**
     * Taken from the loaded record in deliverView; the collect flows read and change its favorite
     * flag and collection.
     */
    private Shop mShop;
    private Context mContext;
    private RecordApiService mApiService;
    private RecordApi mApi;
    private CollectionApiService mCollectionApiService;
    private CollectionApi mCollectionApi;
    private ResourcesService mResourcesService;

    /**
     * Three columns per grid row; used by the photo size formula and the row and column math.
     */
    private static final int NUM_PHOTOS_PER_ROW = 3;
    /**
     * Cap on grid cells; used by getLastPhotosCount and tapPhoto.
     */
    private static final int MAX_NUM_PHOTOS = 9;

    /**
     * Builds separate API clients for records and for collections. The injection call comes last,
     * so mSharePrefsHelper is only usable after the constructor returns.
     */
    public ShopRecordPresenter(Context context, IShopRecordView view, @Nullable Integer recordId) {
        mContext = context;
        mView = new WeakReference<>(view);
        mRecordId = recordId;
        mApiService = new RecordApiService(context);
        mApi = mApiService.create(RecordApi.class);
        mCollectionApiService = new CollectionApiService(context);
        mCollectionApi = mCollectionApiService.create(CollectionApi.class);
        mResourcesService = ResourcesService.getInstance(context);
        ((GuluApplication) context.getApplicationContext())
                .getApplicationComponent()
                .inject(this);
    }

    @Override
    public void start() {
        loadData();
    }

    @Override
    public void reloadData() {
        loadData();
    }

    @Override
    public boolean isViewPresent() {
        return mView.get() != null;
    }

    @Override
    public void destroy() {
        // Cancels requests made through the record service; collection requests go through
        // mCollectionApiService instead.
        mApiService.cancelAllRequests();
    }

    /**
     * Fails fast when no id was given, because the fetch request needs one. The loading indicator
     * is shown before the request is sent.
     */
    private void loadData() {
        if (mRecordId == null) {
            throw new RuntimeException("Record ID is null");
        }

        if (isViewPresent()) {
            mView.get().showLoadingProgress(mResourcesService.getString(R.string.loading));
        }

        loadRecord(new RecordApiCallBack(this));
    }

    /**
     * load record's data from api service
     */
    private void loadRecord(CallBack<Record> callBack) {
        // The callback passed in receives the parsed record or a failure.
        Call<DataResponse<Record>> call = mApi.getRecord(mRecordId);
        mApiService.loadRecord(call, callBack);
    }

    /**
     * call backend to delete record
     */
    public void deleteRecord() {
        // Deletes by the constructor id, and DeleteCallBack reports the result to the view with
        // that same id.
        Call<StatusResponse> call = mApi.deleteRecord(mRecordId);
        mApiService.deleteRecord(call, new DeleteCallBack(this));
    }

    /**
     * deliver views from record model
     */
    private void deliverView(Record record) {
        // Stored before the view calls, because each getter used below reads mRecord.
        mRecord = record;
        if (isViewPresent()) {
            mView.get().showRecordView();
            mView.get().showMainPhoto(getMainPhoto());
            mView.get().showShopName(getShopName());
            mView.get().showDistrict(getDistrict());
            mView.get().showCategory(getCategory());
            mView.get().showVisitTime(DateUtils.getDateTime(record.getVisitedAt()));
            mView.get().showOwnerProfile(getOwnerPhoto());
            mView.get().showOwnerName(record.getOwner().getName());
            mView.get().showStars(getStars(), mResourcesService.getDrawable(R.drawable.star_full));
            mView.get().showNote(getNote());
            mView.get().showMealsLayout(getMealsCount());
            // Sends every photo url together with the capped count; for example, 12 photos give 12
            // urls and a count of 9.
            mView.get().showPhotosLayout(getPhotoUrls(), getLastPhotosCount());
            mView.get().showLikeImage(likeImage());
            mView.get().showLikeText(getLikesText(), getLikesTextColor());
        }

        // Runs even without a view, so mShop is ready for later collect actions. toggleLikeShop
        // then styles the collect buttons from the shop's current favorite flag.
        mShop = record.getShop();
        toggleLikeShop(mShop.isFavorite());
    }

    /**
     * Prefers the loaded record's id. Before a load it returns the constructor id, and it throws
     * when there is neither.
     */
    @Override
    public int getId() {
        if (mRecord != null) {
            return mRecord.getId();
        } else {
            if (mRecordId == null) {
                throw new RuntimeException("Record ID is null");
            }
            return mRecordId;
        }
    }

    @Override
    public int getShopId() {
        // Throws until a record has loaded, as getShop and getOwnerId also do.
        if (mRecord == null) {
            throw new RuntimeException("Shop ID is null");
        }
        return mRecord.getShop().getId();
    }

    @Override
    public Shop getShop() {
        if (mRecord == null) {
            throw new RuntimeException("Shop is null");
        }
        return mRecord.getShop();
    }

    @Override
    public String getOwnerId() {
        if (mRecord == null) {
            throw new RuntimeException("Owner ID is null");
        }
        return mRecord.getOwner().getId();
    }

    @Override
    public void toggleLikeRecord() {
        // Flips the like state locally and moves the count by one. For example, liked with 5 likes
        // becomes not liked with 4. Requires a loaded record.
        boolean isLiked = mRecord.isLiked();
        int likes = mRecord.getLikes();

        if (isLiked) {
            likes -= 1;
        } else {
            likes += 1;
        }

        isLiked = !isLiked;

        mRecord.setLikes(likes);
        mRecord.setLiked(isLiked);

        // The patch or delete request is sent with a null callback, so the local count stays as
        // changed whatever the server answers.
        if (isLiked) {
            mApiService.patchRecordLike(mApi.patchRecordLikes(mRecord.getId()), null);
            if (isViewPresent()) {
                mView.get().onLikeRecord(mRecord.getId());
            }
        } else {
            mApiService.deleteRecordLike(mApi.deleteRecordLikes(mRecord.getId()), null);
            if (isViewPresent()) {
                mView.get().onDislikeRecord(mRecord.getId());
            }
        }

        // Redraws from the updated mRecord, so the icon and text change at once.
        if (isViewPresent()) {
            mView.get().showLikeImage(likeImage());
            mView.get().showLikeText(getLikesText(), getLikesTextColor());
        }
    }

    @Override
    public void performCollect() {
        // An already collected shop with a view present only asks for confirmation; removal goes
        // through deleteCollection.
        if (mShop.isFavorite() && isViewPresent()) {
            mView.get().showDeleteCollectionConfirmDialog();
        } else {
            FirebaseHelper.AnalyticsLog(mContext, "\u8a55\u8ad6_\u52a0\u5165\u6536\u85cf");
            if (isViewPresent()) {
                // The shop is marked collected before the post returns; PostCollectionCallback
                // undoes this if the post fails.
                mView.get().lockLikeShopButton();
            }
            toggleLikeShop(!mShop.isFavorite());
            postCollection();
        }
    }

    /**
     * view selected a collection note
     */
    @Override
    public void selectedCollectionNote() {
        if (isViewPresent()) {
            // Assumes the shop has a collection; Guava's Optional.get throws when it is absent.
            mView.get().performEditCollection(mShop.getCollection().get().getId());
        }
    }

    @Override
    public void selectedLikeUsers() {
        // Needs a loaded record and at least one like. It passes the constructor id to the view.
        if (mRecord != null && canShowLikeUsers() && isViewPresent()) {
            mView.get().showLikeUsers(mRecordId);
        }
    }

    /**
     * call backend to post collection
     */
    private void postCollection() {
        if (isViewPresent()) {
            mView.get().showProgressDialog(mResourcesService.getString(R.string.processing));
        }

        // The body carries the shop id and its pending flag.
        CollectionBody body = new CollectionBody(mShop.getId(), mShop.isPending());
        Call<DataResponse<Map<String,Integer>>> call = mCollectionApi.postCollection(body);
        mCollectionApiService.postCollection(call, new PostCollectionCallback(this));
    }

    /**
     * Sets the shop's favorite flag, then restyles the controls. When collected, the
     * edit-collection icon is fully opaque (alpha 255) and enabled. Otherwise it is faded to alpha
     * 100 and disabled, and the collect text and color switch as well. The show-shop button is
     * drawn the same way in both cases.
     */
    public void toggleLikeShop(boolean isFave) {
        mShop.setFavorite(isFave);

        if (isViewPresent()) {
            if (isFave) {
                mView.get().updateLikeShopButton(
                        mResourcesService.getDrawable(R.drawable.like_small));

                Drawable addCollectionOpaue = mResourcesService.getDrawable(R.drawable.add_collection_gray_small);
                addCollectionOpaue.setAlpha(255);
                mView.get().updateEditCollectionButton(addCollectionOpaue, true);
                mView.get().updateLikeShopText(mResourcesService.getString(R.string.uncollect),
                        mResourcesService.getColor(R.color.likeRed));
                mView.get().updateEditCollectionText(mResourcesService.getString(R.string.edit_collection),
                        138);
            } else {
                mView.get().updateLikeShopButton(
                        mResourcesService.getDrawable(R.drawable.not_like_small));

                Drawable addCollectionTransparent = mResourcesService.getDrawable(R.drawable.add_collection_gray_small);
                addCollectionTransparent.setAlpha(100);
                mView.get().updateEditCollectionButton(addCollectionTransparent, false);
                mView.get().updateLikeShopText(mResourcesService.getString(R.string.collect),
                        mResourcesService.getColor(R.color.guluDarkGray));
                mView.get().updateEditCollectionText(mResourcesService.getString(R.string.edit_collection),
                        38);
            }
            mView.get().updateShowShopButton(
                    mResourcesService.getDrawable(R.drawable.restaurant_gray_small));
            mView.get().updateShowShopText(mResourcesService.getString(R.string.shop_info_page));
        }
    }

    @Override
    public void deleteCollection() {
        // Does nothing when the shop has no collection.
        if (mShop.getCollection().isPresent()) {
            // The id is captured before the request so DeleteCollectionCallback can report which
            // collection was removed. Local shop state is cleared later, in
            // deleteCollectionComplete.
            int collectionId = mShop.getCollection().get().getId();
            FirebaseHelper.AnalyticsLog(mContext, "\u8a55\u8ad6_\u79fb\u9664\u6536\u85cf");
            Call<StatusResponse> call = mCollectionApi.deleteCollection(mShop.getCollection().get().getId());
            mCollectionApiService.deleteCollection(call, new DeleteCollectionCallback(this, collectionId));
        }
    }

    /**
     * can see users liked this record
     */
    @Override
    public boolean canShowLikeUsers() {
        // Requires a loaded record; any positive count allows showing the users.
        int likes = mRecord.getLikes();
        return likes > 0;
    }

    @Override
    public Optional<String> getLink() {
        return mRecord.getLink();
    }

    /**
     * called when collect shop job completed
     */
    @Override
    public void collectedComplete(int shopId) {
        // Acts only when the completed shop id matches this record's shop.
        if (mShop.getId() == shopId) {
            toggleLikeShop(true);
        }
    }

    /**
     * called when delete collection job completed
     */
    @Override
    public void deleteCollectionComplete(int collectionId) {
        // Clears the collection and favorite flag only when the removed collection is this shop's,
        // then restyles the buttons.
        if (mShop.getCollection().isPresent() && mShop.getCollection().get().getId() == collectionId) {
            mShop.setCollection(null);
            mShop.setFavorite(false);
            toggleLikeShop(false);
        }
    }

    /**
     * number of photos in the record
     */
    private int getPhotosCount() {
        Optional<List<Photo>> photos = mRecord.getPhotos();
        return (photos.isPresent()) ? photos.get().size() : 0;
    }

    private Optional<String> getMainPhoto() {
        Optional<List<Photo>> photos = mRecord.getPhotos();
        // Url of the first photo, or absent when the list is missing or empty.
        return (photos.isPresent() && photos.get().size() != 0)
                ? Optional.of(photos.get().get(0).getUrl()) : Optional.<String>absent();
    }

    private Optional<String> getOwnerPhoto() {
        Optional<Photo> ownerPhoto = mRecord.getOwner().getPhoto();
        return ownerPhoto.isPresent() ? Optional.of(ownerPhoto.get().getUrl()) : Optional.<String>absent();
    }

    private String getDistrict() {
        Optional<String> district = mRecord.getShop().getDistrict();
        return district.isPresent() ? district.get() : "";
    }

    private String getCategory() {
        Optional<String> category = mRecord.getShop().getCategory();
        return category.isPresent() ? category.get() : "";
    }

    private int getStars() {
        Optional<Integer> stars = mRecord.getStars();
        return stars.isPresent() ? stars.get() : 0;
    }

    private String getNote() {
        Optional<String> review = mRecord.getNote();
        return review.isPresent() ? review.get() : "";
    }

    private int getMealsCount() {
        Optional<List<Meal>> meals = mRecord.getMeals();
        return meals.isPresent() ? meals.get().size() : 0;
    }

    /**
     * Adds the branch in parentheses when there is one; for example, name Noodle and branch East
     * give "Noodle (East)". %1s is a plain string with minimum width 1, so nothing is padded.
     */
    private String getShopName() {
        return (mRecord != null)
                ? (mRecord.getShop().getBranch().isPresent()
                    ? String.format("%1s (%2s)", mRecord.getShop().getName(), mRecord.getShop().getBranch().get())
                    : mRecord.getShop().getName())
                : "";
    }

    /**
     * Returns all urls without the cap; the view gets the capped count separately.
     */
    private Optional<List<String>> getPhotoUrls() {
        Optional<List<Photo>> photos = mRecord.getPhotos();
        if (photos.isPresent()) {
            List<String> photoUrls = new ArrayList<>();
            for (Photo photo : photos.get()) {
                photoUrls.add(photo.getUrl());
            }
            return Optional.of(photoUrls);
        } else {
            return Optional.absent();
        }
    }

    /**
     * With zero likes, shows a first-like prompt that differs for edited records and other modes.
     * Otherwise the count is put into the likes format string as text.
     */
    private String getLikesText() {
        int likes = mRecord.getLikes();

        String likesText;
        if (likes == 0) {
            if (isRecord()) {
                likesText = mResourcesService.getString(R.string.become_first_like_record);
            } else {
                likesText = mResourcesService.getString(R.string.become_first_like_activity);
            }
        } else {
            String likesTextFormat = mResourcesService.getString(R.string.likes);
            likesText = String.format(likesTextFormat, String.valueOf(likes));
        }

        return likesText;
    }

    private boolean isRecord() {
        // Only edited-mode records count here; every other mode gets the activity wording.
        return mRecord != null && mRecord.getMode() == Record.Mode.EDITED;
    }

    private int getLikesTextColor() {
        // Black when the record has any likes, grey at zero.
        return (mRecord.getLikes() > 0)
                ? mResourcesService.getColor(android.R.color.black)
                : mResourcesService.getColor(android.R.color.darker_gray);
    }

    private Drawable likeImage() {
        return (mRecord.isLiked())
                ? mResourcesService.getDrawable(R.drawable.good)
                : mResourcesService.getDrawable(R.drawable.not_good);
    }

    /**
     * Returns the note when there is one, else the prompt to see the blogger's record.
     */
    private String getReviewWithDefaultText() {
        String defaultText = mResourcesService.getString(R.string.click_to_see_blogger_record);

        if (mRecord != null) {
            Optional<String> review = mRecord.getNote();
            if (review.isPresent()) {
                defaultText = review.get();
            }
        }

        return defaultText;
    }

    private int reviewTextColor() {
        Optional<String> review = mRecord.getNote();
        // Grey when the note is absent or has length zero.
        return (review.isPresent() && review.get().length() > 0)
                ? mResourcesService.getColor(android.R.color.black)
                : mResourcesService.getColor(android.R.color.darker_gray);
    }

    /**
     * can edit shop's record
     */
    public boolean canEditShopRecord() {
        return isRecordOwner();
    }

    /**
     * is owner of this record
     */
    @Override
    public boolean isRecordOwner() {
        // Compares the user id stored in preferences with the record owner's id. Requires a loaded
        // record.
        return mSharePrefsHelper.get(Configs.GULU_ME_ID, "").equals(mRecord.getOwner().getId());
    }

    /**
     * is gulu map pending shop
     */
    public boolean isPendingShop() {
        return mRecord.getShop().isPending();
    }

    @Override
    public boolean isProfileShown() {
        // The owner gets the more button and other users see the profile, so these two are always
        // opposite.
        return !isRecordOwner();
    }

    @Override
    public boolean isShowMoreButtonShown() {
        return isRecordOwner();
    }

    @Override
    public boolean isBlogButtonShown() {
        return mRecord != null && mRecord.isBlogRecord();
    }

    @Override
    public String getMealNameText(int index) {
        Optional<List<Meal>> meals = mRecord.getMeals();
        // An index past the end returns empty text instead of throwing.
        return (meals.isPresent() && index < meals.get().size())
                ? meals.get().get(index).getName() : "";
    }

    @Override
    public String getMealPriceText(int index) {
        Optional<List<Meal>> meals = mRecord.getMeals();
        // Prices get a dollar sign, so 120 gives "$120". A meal without a price, or an index past
        // the end, gives empty text.
        return (meals.isPresent() && index < meals.get().size())
                ? (meals.get().get(index).getPrice().isPresent()
                    ? "$" + String.valueOf(meals.get().get(index).getPrice().get()) : "") : "";
    }

    @Override
    public int getLastPhotosCount() {
        Optional<List<Photo>> photos = mRecord.getPhotos();
        // Caps the count at nine: 12 photos give 9, and 4 give 4.
        return (photos.isPresent())
                ? Math.min(photos.get().size(), MAX_NUM_PHOTOS) : 0;
    }

    @Override
    public int getPhotoWidth(Context context) {
        int screenWidth = MetricUtils.getPixelsWidth(context);
        // Screen width minus two margins per column and padding on both sides, split over three
        // columns. For 1080 px: (1080 - 5*6 - 20*2) / 3 = 1010 / 3 = 336 with integer division.
        return (screenWidth - (getPhotoMargin() * (NUM_PHOTOS_PER_ROW * 2)) -
                (getPhotoLayoutPadding() * 2)) / NUM_PHOTOS_PER_ROW;
    }

    @Override
    public int getPhotoHeight(Context context) {
        int screenWidth = MetricUtils.getPixelsWidth(context);
        // Uses the same formula as the width, so each cell is square.
        return (screenWidth - (getPhotoMargin() * (NUM_PHOTOS_PER_ROW * 2)) -
                (getPhotoLayoutPadding() * 2)) / NUM_PHOTOS_PER_ROW;
    }

    @Override
    public int getPhotoLayoutPadding() {
        return 20;
    }

    @Override
    public int getPhotoMargin() {
        return 5;
    }

    @Override
    public int getPhotoRowSpec(int index) {
        // Index 7 gives row 7 / 3 = 2.
        return index / NUM_PHOTOS_PER_ROW;
    }

    @Override
    public int getPhotoColumnSpec(int index) {
        // Index 7 gives column 7 % 3 = 1.
        return index % NUM_PHOTOS_PER_ROW;
    }

    @Override
    public void tapPhoto(int index) {
        FirebaseHelper.AnalyticsLog(mContext, "\u8a55\u8ad6_\u653e\u5927\u7167\u7247");

        // Indexes below 8 open the viewer. Index 8, the last cell, opens it only when there are
        // exactly nine photos. The viewer gets the full photo list, not the capped one.
        if ((index < MAX_NUM_PHOTOS - 1 || (index == MAX_NUM_PHOTOS - 1 && getPhotosCount() == MAX_NUM_PHOTOS))
                && mRecord.getPhotos().isPresent() && isViewPresent()) {
            mView.get().performPhotosViewer(mRecord.getPhotos().get(), index);
        }
    }

    @Override
    public Optional<String> getShareUrl() {
        // Builds the share link from the loaded id, else from the constructor id, else returns
        // absent.
        if (mRecord != null) {
            String url = Configs.GULU_HOST + "/r/" + String.valueOf(mRecord.getId());
            return Optional.of(url);
        } else if (mRecordId != null) {
            String url = Configs.GULU_HOST + "/r/" + mRecordId;
            return Optional.of(url);
        } else {
            return Optional.absent();
        }
    }

    @Override
    public String getShareTitleText() {
        // The format receives the owner name first and the shop name second. Requires a loaded
        // record.
        String shopNameText = mRecord.getShop().getName();
        String shareTitleFormat = mResourcesService.getString(R.string.share_record_with_shop_via_gulu);
        return String.format(shareTitleFormat, mRecord.getOwner().getName(), shopNameText);
    }

    /**
     * callback after deleting record
     */
    private static class DeleteCallBack implements CallBack<String> {

        /**
         * Weak so a pending request does not keep the presenter alive; the other callbacks hold it
         * the same way.
         */
        private WeakReference<ShopRecordPresenter> mPresenter;

        public DeleteCallBack(ShopRecordPresenter presenter) {
            this.mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable String response) {
            ShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent()) {
                // Reports with mRecordId so the view knows which record was removed.
                presenter.mView.get().onDeleteRecordSuccess(presenter.mRecordId);
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            ShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent()) {
                presenter.mView.get().onDeleteRecordFailed(presenter.mRecordId);
            }
        }
    }

    /**
     * callback after loading record
     */
    private static class RecordApiCallBack implements CallBack<Record> {

        private WeakReference<ShopRecordPresenter> mPresenter;

        private RecordApiCallBack(ShopRecordPresenter presenter) {
            this.mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable Record response) {
            ShopRecordPresenter presenter = mPresenter.get();
            // A null record is ignored. The view is not checked here, because deliverView checks
            // it itself and still needs to set mShop.
            if (presenter != null && response != null) {
                presenter.deliverView(response);
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            ShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent()) {
                IShopRecordView view = presenter.mView.get();
                // The failure kind is read from the service's last status, not from the message.
                // Forbidden and not-found get their own messages, and any other failure gets a
                // tap-to-reload error.
                if (presenter.mApiService.isUnauthorized()) {
                    // DO NOTHING
                } else if (presenter.mApiService.isForbidden()) {
                    view.showForbiddenErrorView(presenter.mResourcesService.getString(
                            R.string.shop_record_forbidden_error_msg));
                } else if (presenter.mApiService.isNotFound()) {
                    view.showNotFoundErrorView(presenter.mResourcesService.getString(
                            R.string.shop_record_not_found_error_msg));
                } else {
                    view.showErrorView(presenter.mResourcesService.getString(
                            R.string.error_occurred_tap_to_reload));
                }
            }
        }
    }

    /**
     * callback after adding a shop to collections
     */
    private static class PostCollectionCallback implements CallBack<Integer> {

        private WeakReference<ShopRecordPresenter> mPresenter;

        private PostCollectionCallback(ShopRecordPresenter presenter) {
            this.mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable Integer response) {
            ShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null) {
                // Builds a local collection from the returned id and the current time in whole
                // seconds; for example, 12,345 ms becomes 12.
                Collection collection = new Collection(response,
                        Calendar.getInstance().getTimeInMillis() / 1000L);
                presenter.mShop.setCollection(collection);

                if (presenter.isViewPresent()) {
                    presenter.mView.get().dismissProgressDialog();
                    // getShop needs mRecord, which is set whenever a collect action can run.
                    presenter.mView.get().onCollectShopComplete(presenter.getShop());
                    presenter.mView.get().showSnackbarToEditCollection(response);
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            ShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null) {
                // Rolls back the collected state even when the view is gone, so mShop stays
                // accurate.
                presenter.toggleLikeShop(false);
            }
            if (presenter != null && presenter.isViewPresent()) {
                if (presenter.mCollectionApiService.isUnauthorized()) {
                    presenter.mView.get().showErrorDialog(
                            presenter.mResourcesService.getString(R.string.error_occurred),
                            presenter.mResourcesService.getString(R.string.unauthorized_error));
                } else {
                    presenter.mView.get().showErrorDialog(
                            presenter.mResourcesService.getString(R.string.error_occurred), message);
                }
            }
        }
    }

    /**
     * callback after removing a shop from collections
     */
    private static class DeleteCollectionCallback implements CallBack<String> {

        private WeakReference<ShopRecordPresenter> mPresenter;
        /**
         * The collection id captured when the request was made, reported back on success.
         */
        private int collectionId;

        private DeleteCollectionCallback(ShopRecordPresenter presenter, int collectionId) {
            this.mPresenter = new WeakReference<>(presenter);
            this.collectionId = collectionId;
        }

        @Override
        public void onSuccess(@Nullable String response) {
            ShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent()) {
                // Only notifies the view; mShop is cleared when deleteCollectionComplete is later
                // called with this id.
                presenter.mView.get().onDeleteCollectionComplete(collectionId);
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            ShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent()) {
                presenter.mView.get().showErrorDialog(
                        presenter.mResourcesService.getString(R.string.error_occurred), message);
            }
        }
    }
}
