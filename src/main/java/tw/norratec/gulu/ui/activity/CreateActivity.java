/*
 * Screen for adding, creating or editing a shop record, whose first step is chosen by the
 * CREATE_TYPE_POSITION extra. Most types add an EditShopRecordFragment or PickPhotosFragment;
 * takePhoto instead checks camera and storage permissions and launches the camera into a public
 * image file. onActivityResult only records the request code and onPostResume acts on it: a
 * finished photo is scanned into the media store, and the scan callback then adds an edit fragment
 * or appends the photo to the existing one. The page tag and photo path are saved so
 * restoreFragment can resume the flow after recreation.
 */
package tw.norratec.gulu.ui.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import tw.norratec.gulu.R;
import tw.norratec.gulu.enums.CreateType;
import tw.norratec.gulu.enums.EditShopRecordType;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.presenter.PhotosGalleryPresenter;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.EditShopRecordFragment;
import tw.norratec.gulu.ui.fragment.PickPhotosFragment;
import tw.norratec.gulu.util.FileUtils;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.PermissionChecker;
import tw.norratec.gulu.util.UiUtils;

public class CreateActivity extends BaseActivity implements BaseActivity.OnGrantReadExternalStorageListener{

    /**
     * Bundle keys for state kept across recreation.
     */
    private static final String CURRENT_PAGE_TAG = "current_page_tag";
    private static final String TAKEN_PHOTO_PATH = "taken_photo_path";

    public static final String SHOP = "shop";
    public static final String CREATE_TYPE_POSITION = "create_type_position";
    public static final String RECORD_ID = "record_id";

    private String mCurrentPageTag;
    private String mCurrentPhotoPath;
    private int mTypePosition;
    /**
     * Request code whose result onPostResume still has to handle; -1 means none pending.
     */
    private int mResultRequestCode = -1;
    @Override
    protected void onCreateWithReactNative(@Nullable Bundle savedInstanceState) {
        super.onCreateWithReactNative(savedInstanceState);

        setContentView(R.layout.create_act);

        Intent startIntent = getIntent();
        // getExtras is read without a null check, so the start intent must carry extras; a missing
        // position key reads as 0.
        mTypePosition = startIntent.getExtras().getInt(CREATE_TYPE_POSITION);
        if (savedInstanceState == null) {
            initialFragment();
        } else {
            // getString returns the empty default both for a missing key and for a null saved
            // value, such as the tag left null by the takePhoto flow.
            mCurrentPageTag = savedInstanceState.getString(CURRENT_PAGE_TAG, "");
            mCurrentPhotoPath = savedInstanceState.getString(TAKEN_PHOTO_PATH, "");
            restoreFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CURRENT_PAGE_TAG, mCurrentPageTag);
        outState.putString(TAKEN_PHOTO_PATH, mCurrentPhotoPath);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Results are handled here, after onActivityResult and once the activity has resumed, so
        // finishing or changing fragments happens on a resumed activity. 1111 closes the screen
        // and 8888 scans the new photo; resetting to -1 makes each result run once.
        switch (mResultRequestCode) {
            case 1111:
                finish();
                break;
            case 8888:
                galleryAddPicThenPop();
                break;
        }
        mResultRequestCode = -1;
    }

    /**
     * takePhoto adds no fragment, leaving the page tag null, and edit without extras shows
     * nothing.
     */
    private void initialFragment() {
        CreateType type = CreateType.getByPostion(mTypePosition);
        switch (type) {
            case addNewRecord:
                showFragment(EditShopRecordFragment.newInstance((Shop) getIntent().getExtras().getParcelable(SHOP)));
                break;
            case customShop:
                showFragment(EditShopRecordFragment.newInstance(EditShopRecordType.createWithCustomShop));
                break;
            case edit:
                if (getIntent().getExtras() != null) {
                    showFragment(EditShopRecordFragment.newInstance(getIntent().getExtras().getInt(RECORD_ID)));
                }
                break;
            case takePhoto:
                // Camera permission is checked before storage: a camera denial requests it, and a
                // grant under 1212 reopens the camera through this class's
                // dispatchTakePictureIntent; a storage denial requests it with this activity as
                // listener. Any other checker result does nothing.
                switch (PermissionChecker.cameraPermission(this)) {
                    case allow:
                        switch (PermissionChecker.readPermission(this)){
                            case allow:
                                dispatchTakePictureIntent();
                                break;
                            case denied:
                                requestReadPermission(this);
                                break;
                        }
                        break;
                    case denied:
                        requestCameraPermission();
                        break;
                    default:
                        break;
                }
                break;
            case album:
                PickPhotosFragment fragment = PickPhotosFragment.newInstance(PhotosGalleryPresenter.PickMode.multiple);
                showFragment(fragment);
                break;
            case directly:
                showFragment(EditShopRecordFragment.newInstance(EditShopRecordType.create));
                break;
        }

    }

    private void showFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments are added, not replaced, and tagged with their class simple name;
        // getEditShopRecordFragment and restoreFragment look them up by that tag.
        transaction.add(R.id.container, fragment, fragment.getClass().getSimpleName());
        mCurrentPageTag = fragment.getClass().getSimpleName();
        transaction.commit();
    }

    private void restoreFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // An empty tag with no saved photo path means the take-photo flow had not opened the camera
        // before recreation, so the camera flow restarts. With a saved path the camera result is
        // still to come.
        if (mCurrentPageTag.isEmpty() && mCurrentPhotoPath.isEmpty()) {
            switch (PermissionChecker.cameraPermission(this)) {
                case allow:
                    dispatchTakePictureIntent();
                    break;
                case denied:
                    requestCameraPermission();
                    break;
                default:
                    break;
            }
        } else {
            manager.findFragmentByTag(mCurrentPageTag);
        }
    }

    @Override
    public void dispatchTakePictureIntent() {
        // Overrides the base version so the photo is written to a public file that can be scanned
        // afterwards.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = FileUtils.createPublicImageFile();
            } catch (IOException ex) {
                LogUtils.LOGE("CreateActivity", "create error " + ex.getLocalizedMessage());
                // A file-creation failure is treated as missing storage access; the grant later
                // calls onReadExternalStorageGranted, which retries this method.
                requestReadPermission(this);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Stored before launching so onSaveInstanceState keeps it while the camera is open
                // and the later scan finds the file.
                mCurrentPhotoPath = photoFile.getAbsolutePath();
                Uri photoURI = FileUtils.getUriForFile(this, photoFile);
                // With EXTRA_OUTPUT set, the camera writes the full image to this file instead of
                // returning it in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 8888);
            }
        }
    }

    private void galleryAddPicThenPop() {
        // The file is scanned as a JPEG; on completion the callback continues to
        // gotoEditAfterTakenPhoto.
        MediaScannerConnection.scanFile(this, new String[]{mCurrentPhotoPath}, new String[]{"image/jpeg"}, new ScannerMediaCallback(this));
    }

    private void gotoEditAfterTakenPhoto() {
        // The scan callback may run off the main thread, so the fragment work is posted to it.
        // With no fragments yet it adds a new edit fragment; otherwise it passes the photo to the
        // existing one, which must be present under its class tag.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction();
                if (fragmentManager.getFragments() == null) {
                    showFragment(EditShopRecordFragment.newInstance(true));
                } else {
                    getEditShopRecordFragment().appendTakenPhotoFromLocal(true);
                }
            }
        });
    }

    private EditShopRecordFragment getEditShopRecordFragment() {
        // Null when no edit fragment was added under its class tag.
        return (EditShopRecordFragment) getSupportFragmentManager().findFragmentByTag(EditShopRecordFragment.class.getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only records the code for onPostResume; a cancelled capture closes the activity when no
        // fragment was ever shown, and otherwise keeps the current screen.
        if (requestCode == 8888) {
            if (resultCode == RESULT_OK) {
                mResultRequestCode = 8888;
            } else {
                if (getSupportFragmentManager().getFragments() == null) {
                    finish();
                }
            }
        } else if (requestCode == 1111) {
            mResultRequestCode = 1111;
        }

    }

    @Override
    public void onBackPressed() {
        // While an edit fragment is visible, back asks before discarding, and confirming finishes
        // the whole activity, not only the fragment.
        if (getEditShopRecordFragment() != null && !getEditShopRecordFragment().isHidden()) {
            UiUtils.discardEditingDialog(this).getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onReadExternalStorageGranted() {
        // Once storage is granted the camera flow restarts from here.
        dispatchTakePictureIntent();
    }

    @Override
    public void onReadExternalStorageDenied() {
        // Closes the screen only when no fragment was shown, so a photo-first launch exits while
        // an open editor stays.
        if (getSupportFragmentManager().getFragments() == null) {
            finish();
        }
    }

    /**
     * The weak reference lets a destroyed activity be collected before the scan finishes, in which
     * case the callback does nothing.
     */
    private static class ScannerMediaCallback implements MediaScannerConnection.OnScanCompletedListener {
        private WeakReference<CreateActivity> mActivity;
        private ScannerMediaCallback(CreateActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void onScanCompleted(String path, Uri uri) {
            CreateActivity activity = mActivity.get();
            if (activity != null) {
                activity.gotoEditAfterTakenPhoto();
            }
        }
    }
}
