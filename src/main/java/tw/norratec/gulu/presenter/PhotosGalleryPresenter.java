/*
 * Queries the device's image store for every image ID, newest first, and wraps each as an
 * unchecked CheckPhoto content URI. The view then toggles photos by position through
 * changePhotoStatus. A running count in photoCount is checked against MAX_NUM_PHOTOS, a limit that
 * setPickMode sets from the pick mode. The second constructor takes back an earlier list, and
 * updateCheckedPhotosWithAllPhotos marks as checked the photos whose URIs match a given selection.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.contract.presenter.IPhotoGalleryPresenter;
import tw.norratec.gulu.contract.view.IPhotosGalleryView;
import tw.norratec.gulu.model.CheckPhoto;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.LogUtils;

/**
 * Loads gallery photos by their media ID and keeps track of which ones are checked.
 */
public class PhotosGalleryPresenter implements IPhotoGalleryPresenter {

    private static final String TAG = LogUtils.makeLogTag(PhotosGalleryPresenter.class);

    /**
     * Static, so the limit is shared by every instance and the last setPickMode call wins; it
     * stays -1 until a pick mode is set.
     */
    public static int MAX_NUM_PHOTOS = -1;
    private Context mContext;
    private WeakReference<IPhotosGalleryView> mView;
    private List<CheckPhoto> mPhotos;
    /**
     * Only the _ID column is read; each ID is appended to the external images URI to form the
     * photo's URI.
     */
    private static final String[] columns = {MediaStore.Images.Media._ID};
    /**
     * Sorting IDs in descending order lists the newest images first.
     */
    private static final String orderBy = MediaStore.Images.Media._ID + " DESC";
    private ResourcesService mResourcesService;
    /**
     * Number of checked photos; changePhotoStatus and alreadySelectedCount keep it up to date, and
     * getCheckedPhotosCount returns it without scanning the list.
     */
    private int photoCount = 0;
    private PickMode mPickMode;

    public PhotosGalleryPresenter(Context context, IPhotosGalleryView view) {
        this.mContext = context;
        this.mView = new WeakReference<IPhotosGalleryView>(view);
        this.mPhotos = new ArrayList<CheckPhoto>();
        this.mResourcesService = ResourcesService.getInstance(context);
    }

    /**
     * Restores a saved list as it stands and sets the count from its checked entries, so the
     * selection survives rebuilding the screen.
     */
    public PhotosGalleryPresenter(Context context, IPhotosGalleryView view, List<CheckPhoto> restoreData) {
        this.mPhotos = restoreData;
        this.photoCount = getCheckedPhotos().size();
        this.mView = new WeakReference<IPhotosGalleryView>(view);
        this.mContext = context;
        this.mResourcesService = ResourcesService.getInstance(context);
    }


    @Override
    public void start() {
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, orderBy);

        // A null cursor yields -1 here and the loop below never runs, so the list is left as it
        // was.
        int columnsIndex = cursor == null ? -1 : cursor.getColumnIndexOrThrow(columns[0]);

        String photoPathString;
        Uri photoUri;

        while (cursor != null && cursor.moveToNext()) {
            photoPathString = cursor.getString(columnsIndex);
            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoPathString);
            mPhotos.add(new CheckPhoto(false, photoUri));
        }
        if (cursor != null) {
            cursor.close();
        }

        // An empty list after the query shows the empty view.
        if (mPhotos.size() == 0) {
            if (isViewPresent()) {
                mView.get().showEmptyView();
            }
        }
    }

    @Override
    public List<CheckPhoto> getPhotos() {
        return mPhotos;
    }

    @Override
    public List<CheckPhoto> getCheckedPhotos() {

        // Builds a new list on each call, in gallery order, from the photos marked checked.
        List<CheckPhoto> checkedPhotos = new ArrayList<>();
        for (CheckPhoto photo : this.mPhotos) {
            if (photo.isChecked()) {
                checkedPhotos.add(photo);
            }
        }

        return checkedPhotos;
    }

    @Override
    public void setPickMode(PickMode pickMode) {
        this.mPickMode = pickMode;
        // Single mode allows 1 photo and multiple mode allows 8; the view is then shown the
        // current count.
        switch (mPickMode) {
            case single:
                MAX_NUM_PHOTOS = 1;
                break;
            case multiple:
                MAX_NUM_PHOTOS = 8;
                break;
        }

        if (isViewPresent()) {
            mView.get().updateCheckedPhotosCount(photoCount);
        }
    }

    public PickMode getPickMode() {
        return this.mPickMode;
    }

    public enum PickMode {

        single(0),
        multiple(1);

        private int value;
        PickMode(int value) {
            this.value = value;
        }

        /**
         * Returns the mode with the given value, or null when none matches; e.g. 1 gives multiple,
         * and 2 gives null.
         */
        public static PickMode getByValue(int value) {
            for (PickMode mode: PickMode.values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return null;
        }

        public int getValue() {
            return this.value;
        }
    }

    @Override
    public void updateCheckedPhotosWithAllPhotos(List<CheckPhoto> checkedPhotos) {
        // Compares every gallery photo with every given photo by URI and only ever sets checked;
        // photoCount is not changed here, so callers set it through alreadySelectedCount.
        for (CheckPhoto originalPhoto : mPhotos) {
            for (CheckPhoto selectedPhoto : checkedPhotos) {
                if (originalPhoto.getPhotoUri().equals(selectedPhoto.getPhotoUri())) {
                    originalPhoto.setChecked(true);
                }
            }
        }
    }

    @Override
    public void changePhotoStatus(int position, CheckPhoto checkPhoto) {
        // A checked photo is always unchecked. An unchecked one is checked only while the count is
        // below the limit; e.g. in multiple mode with 8 already checked, the ninth tap shows the
        // limit toast and changes nothing.
        if (checkPhoto.isChecked()) { // uncheck it
            checkPhoto.setChecked(false);
            photoCount--;
        } else {
            if (photoCount >= MAX_NUM_PHOTOS && isViewPresent()) {  // Max number
                mView.get().showLimitPhotosToast(mResourcesService.getString(R.string.max_selected_photos, MAX_NUM_PHOTOS));
                return;
            } else {            // Check it
                checkPhoto.setChecked(true);
                photoCount++;
            }
        }
        // Notify View to update related displayed data;
        if (isViewPresent()) {
            mView.get().updatePhotosStatus();
            mView.get().updateCheckedPhotosCount(photoCount);
        }
    }

    /**
     * Sets the count directly and shows it in the view.
     */
    public void alreadySelectedCount(int count) {
        this.photoCount = count;
        if (isViewPresent()) {
            mView.get().updateCheckedPhotosCount(photoCount);
        }
    }

    @Override
    public void changePhotoStatus(int position) {
        // Looks up the photo by its position in the gallery list, then applies the same toggle and
        // limit rules.
        changePhotoStatus(position, mPhotos.get(position));
    }

    @Override
    public int getCheckedPhotosCount() {
        return photoCount;
    }

    @Override
    public boolean isCheckedPhoto(int position) {
        return mPhotos.get(position).isChecked();
    }

    @Override
    public boolean isViewPresent() {
        return mView.get() != null;
    }
}
