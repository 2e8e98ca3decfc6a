/*
 * Drives a form that creates or edits a shop record (shop, stars, note, meals and photos),
 * collecting the input into one ShopRecordBody and validating it before sending. start() must run
 * before any setter, because it creates the body and the meal list. submit() starts a chain of
 * network calls in which each callback fires the next step. On edit, every removed remote photo is
 * deleted one at a time, then the record is put; on create, the record is posted. Local photos are
 * then uploaded one index at a time before the view is told the work is complete. The view and the
 * presenter are both held through weak references, so every step checks they still exist before
 * using them.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import tw.norratec.gulu.R;
import tw.norratec.gulu.UnprocessableEntityErrorHandler;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.api.records.RecordApi;
import tw.norratec.gulu.api.records.RecordApiService;
import tw.norratec.gulu.contract.presenter.IEditShopRecordPresenter;
import tw.norratec.gulu.contract.view.IEditShopRecordView;
import tw.norratec.gulu.enums.EditShopRecordType;
import tw.norratec.gulu.model.CheckPhoto;
import tw.norratec.gulu.model.Meal;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Record;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.ShopRecordPhoto;
import tw.norratec.gulu.model.postBody.ShopRecordBody;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.FileUtils;
import tw.norratec.gulu.util.LogUtils;

public class EditShopRecordPresenter implements IEditShopRecordPresenter {
    private static final String TAG = LogUtils.makeLogTag(EditShopRecordPresenter.class);

    /**
     * Used for the content resolver in getLastPhoto and createLocalPhotoBody, and for file
     * resolution and resizing through FileUtils.
     */
    private Context         mContext;

    private ResourcesService mResourcesService;
    private RecordApiService mRecordApiService;
    private RecordApi        mApi;

    /**
     * Held weakly so the presenter does not keep a closed screen alive; each view call is guarded
     * by isViewPresent().
     */
    private WeakReference<IEditShopRecordView> mView;

    /**
     * Stays null until start() runs, so every setter and validateShopRecord() depend on start()
     * being called first.
     */
    private ShopRecordBody mShopRecordBody;
    /**
     * Ordered with the remote (already uploaded) photos first, at indices 0 to
     * remotePhotoIds.size()-1, and the local picks after them; setPickPhotos relies on this split.
     */
    private List<ShopRecordPhoto> mPhotos = new ArrayList<>();
    private List<Meal>            mMeals;
    /**
     * The record being edited; set by RecordCallBack, restoreEdit, or postShopRecordPhoto once a
     * new record exists, and used as the target of the delete and put calls.
     */
    private @Nullable int mEditShopRecordId;
    private String mShopName;
    private int mNoteCount = 0;
    /**
     * Chooses both the validation rules and the submit path; RecordCallBack overrides it from the
     * loaded shop, and a failed photo upload turns a create mode into its edit counterpart.
     */
    private EditShopRecordType mType = EditShopRecordType.create;

    /**
     * Its size marks where the local photos start in mPhotos.
     */
    private List<Integer>      remotePhotoIds = new ArrayList<>();
    /**
     * Deletions queued by removePhoto and sent in list order on the next edit submit, before the
     * record itself is put.
     */
    private List<Integer> removeRemotePhotoIds = new ArrayList<>();
    /**
     * Cursor into removeRemotePhotoIds that DeleteRecordPhotoCallBack advances after each
     * successful delete.
     */
    private @Nullable int     mDeletePhotoCurrentIndex;
    /**
     * Cursor into mPhotos during the upload chain; as an int field it starts at 0 and is advanced
     * by postShopRecordPhoto and PostRecordPhotoCallback.
     */
    private @Nullable int     mUploadPhotoCurrentIndex;


    public EditShopRecordPresenter (
            Context context,
            IEditShopRecordView view) {
        mContext         = context;
        mResourcesService    = ResourcesService.getInstance(context);
        mRecordApiService = new RecordApiService(context);
        // Builds the Retrofit interface once; every request in this class goes through mApi and is
        // run by mRecordApiService.
        mApi     = mRecordApiService.create(RecordApi.class);
        mView    = new WeakReference<>(view);
    }

    @Override
    public void start() {
        // Calling start() again throws away any entered shop, stars, note and meals, because both
        // containers are replaced.
        mShopRecordBody  = new ShopRecordBody();
        mMeals = new ArrayList<>();
        if (isViewPresent()) {
            mView.get().showShopError(false);
            mView.get().showStarsError(false);
            mView.get().showNoteError(false);
            mView.get().showCustomShopNameError(false);
        }
    }

    @Override
    public void reloadData () {

    }

    @Override
    public boolean isViewPresent() {
        return mView.get() != null;
    }

    @Override
    public void destroy() {

    }

    /**
     * Set Posting Review Type
     */
    public void setEditType (EditShopRecordType type) {
        mType = type;
    }

    /**
     * Restores an edit after recreation: the record id, the remote photos among the restored
     * picks and the removals not yet sent.
     */
    public void restoreEdit(int recordId, List<Integer> removedPhotoIds) {
        // Rebuilds remotePhotoIds from mPhotos, so the restored picks must already be in mPhotos
        // (via setPickPhotos) before this runs; otherwise the remote/local boundary stays at 0.
        // Ids are appended, so a second call counts remote photos twice.
        mEditShopRecordId = recordId;
        for (ShopRecordPhoto photo : mPhotos) {
            if (photo.getType() == ShopRecordPhoto.ShopRecordPhotoType.remote) {
                remotePhotoIds.add(photo.getPhoto().getId());
            }
        }
        if (removedPhotoIds != null) {
            removeRemotePhotoIds.addAll(removedPhotoIds);
        }
    }

    public List<Integer> getRemovedPhotoIds() {
        // Returns the live list, so the caller can save it for a later restoreEdit.
        return removeRemotePhotoIds;
    }

    @Override
    public void loadRecord(int recordId) {
        Call<DataResponse<Record>> call = mApi.getRecord(recordId);
        // The result arrives later in RecordCallBack, which fills the body and the view.
        mRecordApiService.loadRecord(call, new RecordCallBack(this));
    }

    @Override
    public void setPickPhotos(List<ShopRecordPhoto> photos) {
        setPickPhotos(photos, ShopRecordPhoto.ShopRecordPhotoType.local);
    }

    public void setPickPhotos (List<ShopRecordPhoto> photos, ShopRecordPhoto.ShopRecordPhotoType type) {
        // The local branch treats photos as the whole current local selection. For example, with
        // two remote photos and mPhotos = [r1, r2, l1, l2, l3], picking [a, b] first trims the
        // list to [r1, r2] and then inserts at 2 and 3, giving [r1, r2, a, b].
        switch (type) {
            case local:
                int remoteCount = remotePhotoIds.size();
                // Set Selected photo on preview List
                // Avoid assigning duplicate values, we should clear the local photo first, and then add onto the array
                clearLocalPhotos(remoteCount);

                int localIndex = remoteCount;
                for (ShopRecordPhoto photo : photos) {
                    mPhotos.add(localIndex, photo);
                    localIndex++;
                }
                break;
            case remote:
                // Remote photos replace the whole list; this is used when a loaded record's photos
                // are shown.
                setNewPhotos(photos);
                break;
            case takenPhoto:
                // Appends only the first element; an empty list throws IndexOutOfBoundsException
                // from get(0).
                mPhotos.add(photos.get(0));
                break;
        }
    }

    /**
     * Avoid assigning duplicate values, we should clear the local photo first, and then add onto the array
     */
    private void clearLocalPhotos(int remoteEndIndex) {
        // When the list is shorter than the boundary, nothing is removed.
        if (mPhotos.size() >= remoteEndIndex) {
            // Walks from the end so each removal leaves the indices still to visit unchanged.
            for (int i= mPhotos.size()-1; i >= remoteEndIndex; i--) {
                mPhotos.remove(i);
            }
        }
    }

    private void setNewPhotos(List<ShopRecordPhoto> photos) {
        // Clears and refills the same list instead of swapping it, so a reference already returned
        // by getPickPhotos() stays valid.
        mPhotos.clear();
        for (ShopRecordPhoto photo : photos) {
            mPhotos.add(photo);
        }
    }

    @Override
    public List<ShopRecordPhoto> getPickPhotos () {
        // Returns the live list; the upload chain indexes into this same list, so changes made
        // through it affect what gets uploaded.
        return mPhotos;
    }

    @Override
    public void removePhoto(int position, ShopRecordPhoto photo) {
        // The remote case has no break, so it also runs the local removal. A remote photo is
        // queued for deletion on the server and removed from the boundary count before leaving the
        // preview list.
        switch (photo.getType()) {
            case remote:
                removeRemotePhotoIds.add(photo.getPhoto().getId());
                // The cast to Integer makes List.remove work by value; with a plain int it would
                // remove by index.
                remotePhotoIds.remove((Integer)photo.getPhoto().getId());
            case local:
                mPhotos.remove(position);

                if (isViewPresent())
                    mView.get().onDeletePhoto();
                break;
        }
    }

    /**
     * Returns the newest image in shared storage: the query sorts by DATE_TAKEN descending, so the
     * first row is the latest. Its content Uri is built by appending that row's _ID to the images
     * Uri. Returns null when the resolver gives no cursor or no rows exist.
     */
    public CheckPhoto getLastPhoto () {
        CheckPhoto photo = null;
        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE
        };
        final Cursor cursor = mContext.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                        null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        if (cursor == null) {
            return null;
        }

        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if _ID is missing; the finally
            // block still closes the cursor.
            int columnsIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

            if (cursor.moveToFirst()) {
                String photoPathString = cursor.getString(columnsIndex);
                Uri photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        photoPathString);
                photo = new CheckPhoto(true, photoUri);
            }
        } finally {
            cursor.close();
        }

        return photo;
    }

    @Override
    public String getShopName() {
        return mShopName;
    }

    @Override
    public int getNoteCount() {
        return mNoteCount;
    }

    @Override
    public boolean validateShopRecord() {
        boolean isPass = true;
        switch (mType) {
            case create:
            case edit:
                if (!mShopRecordBody.getShopId().isPresent()) {
                    // showAlert shop field is empty error
                    if (isViewPresent())
                        mView.get().showShopError(true);
                    isPass = false;
                } else {
                    if (isViewPresent())
                        mView.get().showShopError(false);
                }
                break;
            case createWithCustomShop:
            case editWithCustomShop:
                if (mShopRecordBody.getShop().isPresent()) {
                    Shop shop = mShopRecordBody.getShop().get();
                    if (shop.getName().isEmpty()) {
                        if (isViewPresent())
                            mView.get().showCustomShopNameError(true);
                        isPass = false;
                    } else {
                        if (isViewPresent())
                            mView.get().showCustomShopNameError(false);
                    }
                } else {
                    if (!mShopRecordBody.getShop().isPresent()) {
                        if (isViewPresent())
                            mView.get().showCustomShopNameError(true);
                        isPass = false;
                    } else {
                        if (isViewPresent())
                            mView.get().showCustomShopNameError(false);
                    }
                }
                break;
        }

        // The 200-character limit is not checked here; handleNoteCount reports that separately
        // while the user types.
        if (mShopRecordBody.getNote().isEmpty()) {
            if (isViewPresent())
                mView.get().showNoteError(true); // Show Note error
            isPass = false;
        } else {
            if (isViewPresent())
                mView.get().showNoteError(false); // Hide Note error
        }

        if (mShopRecordBody.getStarts() == null) {
            if (isViewPresent())
                mView.get().showStarsError(true); // Show Stars error
            isPass = false;
        } else {
            if (isViewPresent())
                mView.get().showStarsError(false); // Hide Stars error
        }
        return isPass;
    }

    @Override
    public void handleNoteCount(int count) {
        mNoteCount = count;
        // 200 matches the limit shown in the server's tooLong note message further down.
        if (mNoteCount > 200) {
            if (isViewPresent())
                mView.get().showNoteCountError(true); // Show Note count error
        } else {
            if (isViewPresent())
                mView.get().showNoteCountError(false); // Hide Note count error
        }
        if (isViewPresent())
            mView.get().updateNoteCount(mNoteCount);
    }

    @Override
    public void selectedStars(int position) {
        // position is zero-based, so picking the third star (position 2) stores and shows 3.
        int starCount = position+1;
        mShopRecordBody.setStarts(starCount);
        if (isViewPresent())
            mView.get().updateStars(starCount);
    }

    @Override
    public void clearMeals() {
        mMeals.clear();
    }

    @Override
    public List<Meal> getMeals() {
        return mMeals;
    }

    @Override
    public void enterNoteText(String text) {
        mShopRecordBody.setNote(text);
    }

    @Override
    public boolean addMeal(String name, String price) {
        boolean added;

        if (name.isEmpty() && price.isEmpty()){
            if (isViewPresent()) {
                mView.get().showMealNameError(false);
                mView.get().showMealPriceError(null, false);
            }
            added = true;
        } else {
            if (!name.isEmpty() && !price.isEmpty()) {
                mMeals.add(new Meal(name, Integer.valueOf(price)));
                if (isViewPresent()) {
                    mView.get().showMealPriceError(null, false);
                    mView.get().showMealNameError(false);
                }
                return true;
            } else {
                if (!name.isEmpty() && price.isEmpty()) { // Meal Price insert null, display null
                    mMeals.add(new Meal(name, null));
                    return true;
                }
                if (name.isEmpty() && !price.isEmpty()) { // Meal Name insert null, display red alert
                    if (isViewPresent()) {
                        mView.get().showMealNameError(true);
                    }
                    return false;
                }
            }

            added = false;
        }

        return added;
    }


    @Override
    public void enterShop(String shopName, int shopId) {
        // Sets only the shop id; whether this id or a custom Shop is checked and used depends on
        // mType.
        mShopRecordBody.setShopId(shopId);
        mShopName = shopName;
        if (isViewPresent())
            mView.get().updateSelectedShop(shopName);
    }

    @Override
    public ShopRecordBody getShopRecordBody() {
        return mShopRecordBody;
    }

    @Override
    public EditShopRecordType getEditType() {
        return mType;
    }

    @Override
    public void enterCustomShop(String name, String address) {
        // A custom shop is stored as a whole Shop object in the body rather than as an id.
        Shop shop = new Shop(name, address);
        mShopRecordBody.setShop(shop);
        mShopName = shop.getName();
        if (isViewPresent())
            mView.get().updateSelectedShop(shop.getName());
    }

    @Override
    public void submit() {
        // Meals are copied into the body only at this point, so edits to mMeals before submit are
        // all included.
        mShopRecordBody.setMeals(mMeals);

        switch (mType) {
            case create:
            case createWithCustomShop: {
                postShopRecord();
            }
            break;
            case edit:
            case editWithCustomShop: {
                //Delete remote phot first
                if (removeRemotePhotoIds.size() > 0) {
                    mDeletePhotoCurrentIndex = 0;
                    deleteShopRecordPhoto(mEditShopRecordId, removeRemotePhotoIds.get(mDeletePhotoCurrentIndex));
                } else {
                    putShopRecord(mEditShopRecordId);
                }
            }
            break;
        }
    }

    /**
     * Picks the success message and view callback by mode; only the edit path passes the record id
     * back to the view.
     */
    private void complete() {
        String message;
        switch (mType) {
            case create:
            case createWithCustomShop:
                message = mResourcesService.getString(R.string.upload_shop_record_complete);
                if (isViewPresent())
                    mView.get().onCreateRecordComplete(message);
                break;
            case edit:
            case editWithCustomShop:
                message = mResourcesService.getString(R.string.update_completed);
                if (isViewPresent())
                    mView.get().onUpdateRecordComplete(message, mEditShopRecordId);
                break;
        }
    }

    /**
     * Handles the result of creating or updating a Shop Review
     */
    private static class PostRecordCallback implements CallBack<Integer> {
        private WeakReference<EditShopRecordPresenter> mPresenter;

        public PostRecordCallback (EditShopRecordPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable Integer response) {
            EditShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null) {
                if (presenter.getPickPhotos().size() > presenter.mUploadPhotoCurrentIndex) {
                    presenter.postShopRecordPhoto(response, presenter.mUploadPhotoCurrentIndex);
                } else {
                    presenter.complete();
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            EditShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null) {
                if (presenter.isViewPresent())
                    presenter.mView.get().showPostErrorDialog(presenter.mResourcesService.getString(R.string.error_occurred));
            }
        }
    }

    /**
     * Loads an existing record into the body and the view. If the view is gone when the response
     * arrives, nothing is applied, including the record id.
     */
    private static class RecordCallBack implements CallBack<Record> {
        private WeakReference<EditShopRecordPresenter> mPresenter;

        public RecordCallBack (EditShopRecordPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable Record response) {
            EditShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null) {
                if (presenter.isViewPresent()) {
                    presenter.mEditShopRecordId = response.getId();
                    IEditShopRecordView view = presenter.mView.get();
                    // Setup Data
                    if (response.getShop().isPending()) {
                        presenter.mShopRecordBody.setShop(response.getShop());
                        presenter.setEditType(EditShopRecordType.editWithCustomShop);

                        view.updateCustomShop(response.getShop().getName(), response.getShop().getAddress());

                    } else {
                        presenter.mShopRecordBody.setShopId(response.getShop().getId());
                        presenter.setEditType(EditShopRecordType.edit);

                        view.updateSelectedShop(response.getShop().getName());
                    }

                    if (response.getStars().isPresent()) {
                        presenter.mShopRecordBody.setStarts(response.getStars().get());
                        view.updateStars(response.getStars().get());
                    }

                    if (response.getPhotos().isPresent()) {
                        List<ShopRecordPhoto> shopRecordPhotos = new ArrayList<>();
                        for (Photo photo : response.getPhotos().get()) {
                            shopRecordPhotos.add(new ShopRecordPhoto(ShopRecordPhoto.ShopRecordPhotoType.remote, photo, null));
                            // Each loaded photo's id is added to remotePhotoIds, which moves the
                            // boundary so later local picks are inserted after these photos.
                            presenter.remotePhotoIds.add(photo.getId());
                        }
                        presenter.setPickPhotos(shopRecordPhotos, ShopRecordPhoto.ShopRecordPhotoType.remote);

                        view.updatePhotos();
                    }

                    if (response.getNote().isPresent()) {
                        presenter.mShopRecordBody.setNote(response.getNote().get());
                        view.updateNoteText(response.getNote().get());
                    }

                    if (response.getMeals().isPresent()) {
                        presenter.mShopRecordBody.setMeals(response.getMeals().get());
                        view.updateMeals(response.getMeals().get());
                    }
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            EditShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent())
                presenter.mView.get().showPostErrorDialog(presenter.mResourcesService.getString(R.string.error_occurred));
        }
    }

    /**
     * Recursive step of the upload chain. Remote entries are already on the server, so they are
     * skipped by moving the cursor and recursing. A local entry is sent as one request, and
     * PostRecordPhotoCallback continues the chain. Example: with [r1, r2, l1] starting at 0, r1
     * and r2 are skipped, l1 is uploaded, and its callback moves the cursor to 3 and completes.
     */
    private void postShopRecordPhoto (int recordId, int index) {
        mEditShopRecordId = recordId;
        switch (getPickPhotos().get(index).getType()) {
            case local: {
                Uri fileUri = getPickPhotos().get(index).getCheckPhoto().getPhotoUri();
                MultipartBody.Part photoFile = createLocalPhotoBody(fileUri);

                Call<StatusResponse> call = mApi.postRecordPhotos(recordId, Photo.PhotoType.normal.getRawValue(), photoFile);
                mRecordApiService.postRecordPhotos(call, new PostRecordPhotoCallback(this));
            } break;
            case remote: {
                mUploadPhotoCurrentIndex += 1;
                if (getPickPhotos().size() > mUploadPhotoCurrentIndex) {
                    postShopRecordPhoto(recordId, mUploadPhotoCurrentIndex);
                } else {
                    // Reached when the list ends on a remote photo; this reports an update to the
                    // view directly instead of going through complete().
                    if (isViewPresent())
                        mView.get().onUpdateRecordComplete(mResourcesService.getString(R.string.update_completed), mEditShopRecordId);
                }
            } break;
        }
    }

    private MultipartBody.Part createLocalPhotoBody(Uri fileUri) {
        // The picked Uri is resolved to a File and then resized before upload, so the resized file
        // is what gets sent.
        File file = FileUtils.getFile(mContext, fileUri);

        // Create a request body with file and image media type
        File resizeFile = FileUtils.resizeBitmapFromFile(mContext, file);

        // The media type comes from the content resolver for the original Uri, not from the
        // resized file.
        RequestBody requestFile = RequestBody.create(MediaType.parse(mContext.getContentResolver().getType(fileUri)), resizeFile);

        // Create MultipartBody.Part using file request-body,file name
        return MultipartBody.Part.createFormData("file", "file.jpeg", requestFile);
    }

    /**
     * Moves on to the next photo after each successful upload. After the last one it removes the
     * app's photo folder and reports completion.
     */
    private static class PostRecordPhotoCallback implements CallBack<String> {
        private WeakReference<EditShopRecordPresenter> mPresenter;

        public PostRecordPhotoCallback (EditShopRecordPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable String response) {
            EditShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null) {
                presenter.mUploadPhotoCurrentIndex += 1;
                if (presenter.getPickPhotos().size() > presenter.mUploadPhotoCurrentIndex) {
                    presenter.postShopRecordPhoto(presenter.mEditShopRecordId, presenter.mUploadPhotoCurrentIndex);
                } else {
                    // Runs only when the cursor has passed the last photo, so no pending upload
                    // still needs the files.
                    FileUtils.removeGuluPhotosDir();
                    presenter.complete();
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            // When photos are still left, a create mode is switched to its edit counterpart.
            // mEditShopRecordId already holds the new record, so a later submit takes the edit
            // path and puts to that record instead of posting a second one.
            EditShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null) {
                if (presenter.isViewPresent()) {
                    IEditShopRecordView view = presenter.mView.get();
                    if (presenter.getPickPhotos().size() > presenter.mUploadPhotoCurrentIndex) {
                        switch (presenter.mType) {
                            case create:
                                presenter.mType = EditShopRecordType.edit;
                                break;
                            case createWithCustomShop:
                                presenter.mType = EditShopRecordType.editWithCustomShop;
                                break;
                        }
                        view.showPostErrorDialog(presenter.mResourcesService.getString(R.string.error_occurred));
                    } else {
                        view.showPostErrorDialog(presenter.mResourcesService.getString(R.string.error_occurred));
                    }
                    LogUtils.LOGI(TAG, "post failure ");
                }
            }
        }
    }

    /**
     * Turns a field-level validation error from the server into a title and a message for the
     * view.
     */
    private static class UnprocessableEntityErrorCallback implements UnprocessableEntityErrorHandler.UnprocessableEntityCallback {
        private WeakReference<EditShopRecordPresenter> mPresenter;

        private UnprocessableEntityErrorCallback (EditShopRecordPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onFailed(UnprocessableEntityErrorHandler.UnprocessableEntityError error) {
            EditShopRecordPresenter presenter = mPresenter.get();

            if (presenter != null) {
                String title = null;
                String message = null;

                try {
                    // Message selection runs only when checkStatusError throws. If it returns
                    // normally, the finally block still calls the view, with a null title and
                    // message.
                    UnprocessableEntityErrorHandler.checkStatusError(presenter.mContext, error.getStatus());
                } catch (Exception e) {
                    // Known field and status pairs map to localized strings; any other status
                    // falls back to the exception's localized message.
                    switch (error.getField()) {
                        case "photos":
                            title = "Photos";
                            switch (error.getStatus()) {
                                case tooLarge:
                                    message = presenter.mResourcesService.getString(R.string.photo_too_large_error);
                                    break;
                                case tooManyPhotos:
                                    message = presenter.mResourcesService.getString(R.string.too_many_photos_error);
                                    break;
                                default:
                                    message = e.getLocalizedMessage();
                            }
                            break;
                        case "shop":
                            title = "Shop";
                            switch (error.getStatus()) {
                                case fieldMissed:
                                    message = presenter.mResourcesService.getString(R.string.no_shop_error);
                                    break;
                                default:
                                    message = e.getLocalizedMessage();
                            }
                            break;
                        case "stars":
                            title = "Stars";
                            switch (error.getStatus()) {
                                case fieldMissed:
                                    message = presenter.mResourcesService.getString(R.string.no_rating_error);
                                    break;
                                default:
                                    message = e.getLocalizedMessage();
                            }
                            break;
                        case "visited_at":
                            title = "Visited";
                            message = e.getLocalizedMessage();
                            break;
                        case "note":
                            title = "Note";
                            switch (error.getStatus()) {
                                case tooLong:
                                    // The 200 is passed as the format argument of the message.
                                    message = presenter.mResourcesService.getString(R.string.review_cannot_exceed_characters_error, 200);
                                    break;
                                case invalid:
                                    message = presenter.mResourcesService.getString(R.string.invalid_character_error);
                                    break;
                                default:
                                    message = e.getLocalizedMessage();
                            }
                            break;
                        case "meals.name":
                        case "meals.price":
                            title = "Meals";
                            switch (error.getStatus()) {
                                case fieldMissed:
                                    message = presenter.mResourcesService.getString(R.string.field_missed_error);
                                    break;
                                case invalid:
                                    message = presenter.mResourcesService.getString(R.string.invalid_character_error);
                                    break;
                                default:
                                    message = e.getLocalizedMessage();
                            }
                            break;
                        default:
                            title = "Error";
                            message = e.getLocalizedMessage();
                    }
                } finally {
                    // Runs in finally, so the view is asked to show the error whether or not a
                    // message was chosen.
                    if (presenter.isViewPresent())
                        presenter.mView.get().showUnporcessableError(title, message);
                }
            }
        }
    }

    /**
     * Shows the progress dialog again for each photo in the delete chain.
     */
    private void deleteShopRecordPhoto(int recordId, int photoId) {
        if (isViewPresent()) {
            mView.get().showProgressDialog(mResourcesService.getString(R.string.please_wait));
        }

        Call<StatusResponse> call = mApi.deleteRecordPhoto(recordId, photoId);
        mRecordApiService.deleteRecordPhoto(call, new DeleteRecordPhotoCallBack(this));
    }

    /**
     * Works through removeRemotePhotoIds one delete at a time and puts the record after the last
     * one. On a failed delete, the chain stops with an error dialog and the record is not put.
     */
    private static class DeleteRecordPhotoCallBack implements CallBack<String> {
        private WeakReference<EditShopRecordPresenter> mPresenter;

        public DeleteRecordPhotoCallBack(EditShopRecordPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable String response) {
            EditShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null) {
                //delete remaining photo
                presenter.mDeletePhotoCurrentIndex +=1;
                if (presenter.removeRemotePhotoIds.size() > presenter.mDeletePhotoCurrentIndex) {
                    presenter.deleteShopRecordPhoto(presenter.mEditShopRecordId, presenter.removeRemotePhotoIds.get(presenter.mDeletePhotoCurrentIndex));
                } else {
                    // Put updated data
                    presenter.putShopRecord(presenter.mEditShopRecordId);
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            EditShopRecordPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent())
                presenter.mView.get().showPostErrorDialog(presenter.mResourcesService.getString(R.string.error_occurred));
        }
    }

    /**
     * Posts the body as a new record; success continues in PostRecordCallback, and field errors go
     * to UnprocessableEntityErrorCallback.
     */
    private void postShopRecord () {
        if (isViewPresent())
            mView.get().showProgressDialog(mResourcesService.getString(R.string.please_wait));

        Call<DataResponse<Map<String, Integer>>> call = mApi.postRecord(mShopRecordBody);
        mRecordApiService.postRecord(call, new PostRecordCallback(this), new UnprocessableEntityErrorCallback(this));
    }

    /**
     * Puts the body onto the existing record; success also continues in PostRecordCallback, which
     * uploads any local photos.
     */
    private void putShopRecord (int recordId) {
        if (isViewPresent())
            mView.get().showProgressDialog(mResourcesService.getString(R.string.please_wait));

        Call<DataResponse<Map<String, Integer>>> call = mApi.putRecord(recordId, mShopRecordBody);
        mRecordApiService.putRecord(call, new PostRecordCallback(this));
    }
}
