/*
 * Shows device photos in a three-column grid for picking, with a check toggle on each cell and a
 * tap that opens PickPhotoDetailFragment on this same presenter. Reading photos needs read-storage
 * permission: when it is allowed, the presenter is started and the grid built; when it is denied,
 * a lock view is shown and the activity requests permission with a listener that either shows the
 * grid or wires the lock's button to ActivityUtils.gotoGuluSystemSetting. The presenter is told
 * how many photos already count as selected: remote_photos_count from the arguments plus any
 * photos passed in earlier. The photo list with its checked state is saved and restored across
 * recreation.
 */
package tw.norratec.gulu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.PhotosGalleryAdapter;
import tw.norratec.gulu.adapter.listeners.OnItemChildClickListener;
import tw.norratec.gulu.contract.view.IPhotosGalleryView;
import tw.norratec.gulu.model.CheckPhoto;
import tw.norratec.gulu.presenter.PhotosGalleryPresenter;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.PermissionChecker;
import tw.norratec.gulu.util.ToastUtils;

public class PickPhotosFragment extends BasePickPhotoFragment implements IPhotosGalleryView {
    private static final String REMOTE_PHOTOS_COUNT = "remote_photos_count";

    private RecyclerView mRecyclerView;
    private PhotosGalleryAdapter mAdapter;
    private Toolbar mToolbar;
    private PhotosGalleryPresenter mPresenter;
    /**
     * Photos picked earlier, set only by the list overload of newInstance; held in a field rather
     * than the arguments, so it is null after the system recreates the fragment.
     */
    private List<CheckPhoto> mSelectedPhotos;
    private LinearLayout mLockView;
    private Button mAuthGrantBtn;
    private View mEmptyView;

    private OnItemChildClickListener<CheckPhoto> mOnItemChildClickListener = new OnItemChildClickListener<CheckPhoto>() {
        @Override
        public void onItemChildClick(View view, CheckPhoto data, int position) {
            // One listener serves both child views, which createAdapter registers by id.
            switch (view.getId()){
                case R.id.photo_check:
                    mPresenter.changePhotoStatus(position, data);
                    break;

                case R.id.gallery_photo:
                    // Hands over this presenter so the detail pager works on the same selection;
                    // the detail fragment finds this fragment by tag to forward updates.
                    PickPhotoDetailFragment pickPhotoDetailFragment = PickPhotoDetailFragment.newInstance(position, mPresenter);
                    PickPhotosFragment.this.popTo(pickPhotoDetailFragment, PickPhotosFragment.this);
                    break;
            }
        }
    };

    private BaseActivity.OnGrantReadExternalStorageListener mOnGrantReadExternalStorageListener = new BaseActivity.OnGrantReadExternalStorageListener() {
        @Override
        public void onReadExternalStorageGranted() {
            // Replaces the lock view with the grid, then starts loading and builds the adapter.
            mRecyclerView.setVisibility(View.VISIBLE);
            mLockView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            // Pick mode falls back to value 1 when the arguments lack it, as with the list
            // overload of newInstance.
            mPresenter.setPickMode(PhotosGalleryPresenter.PickMode.getByValue(getArguments().getInt("pick_mode", 1)));
            mPresenter.start();
            createRecyclerView();
            if (mSelectedPhotos != null) {
                // Example: 2 remote photos and 3 preselected ones give an already-selected count
                // of 5.
                mPresenter.alreadySelectedCount(getArguments().getInt(REMOTE_PHOTOS_COUNT) + mSelectedPhotos.size());
            } else {
                mPresenter.alreadySelectedCount(getArguments().getInt(REMOTE_PHOTOS_COUNT));
            }
        }

        @Override
        public void onReadExternalStorageDenied() {
            // Keeps the grid hidden and lets the user leave for system settings through the lock
            // view's button.
            mLockView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mAuthGrantBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUtils.gotoGuluSystemSetting(PickPhotosFragment.this);
                }
            });
        }
    };

    /**
     * Overload without preselected photos; stores the pick mode, which onViewCreated reads back.
     */
    public static PickPhotosFragment newInstance(PhotosGalleryPresenter.PickMode pickMode) {
        Bundle args = new Bundle();
        args.putInt("pick_mode", pickMode.getValue());
        PickPhotosFragment fragment = new PickPhotosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no pick mode, so the default value 1 applies; remotePhotosCount counts toward the
     * already-selected total.
     */
    public static PickPhotosFragment newInstance(List<CheckPhoto> selectedPhotos, int remotePhotosCount) {
        Bundle args = new Bundle();
        PickPhotosFragment fragment = new PickPhotosFragment();
        args.putInt(REMOTE_PHOTOS_COUNT, remotePhotosCount);
        fragment.setSelectedPhotos(selectedPhotos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photos_gallery_frag;
    }

    @Override
    protected PhotosGalleryPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void popToProfileDetail() {
        // Pops a single back-stack entry.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the list saved in onSaveInstanceState; otherwise the presenter is built without
        // a list.
        if(savedInstanceState != null){
            mPresenter = new PhotosGalleryPresenter(getActivity(), this, savedInstanceState.<CheckPhoto>getParcelableArrayList("saved_data"));
        }else{
            mPresenter = new PhotosGalleryPresenter(getActivity(), this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Folds the checked photos into the full list before it is written out, so the restored
        // list keeps each photo's checked state.
        mPresenter.updateCheckedPhotosWithAllPhotos(mPresenter.getCheckedPhotos());
        outState.putParcelableArrayList("saved_data", (ArrayList<? extends Parcelable>) mPresenter.getPhotos());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLockView = (LinearLayout) view.findViewById(R.id.lock_layout);
        mAuthGrantBtn = (Button) mLockView.findViewById(R.id.grant_btn);
        mEmptyView = view.findViewById(R.id.empty_layout);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initialToolbar();
        // Set before the permission check so the allow path uses it; the grant listener sets it
        // again for the delayed path.
        mPresenter.setPickMode(PhotosGalleryPresenter.PickMode.getByValue(getArguments().getInt("pick_mode", 1)));
        switch (PermissionChecker.readPermission(getContext())){
            case allow:
                mPresenter.start();
                createRecyclerView();
                if (savedInstanceState != null) {
                    // After recreation mSelectedPhotos is null, so the count comes from the
                    // checked photos in the restored list: 2 restored plus 3 remote gives 5, and
                    // the counter text is refreshed too.
                    mPresenter.alreadySelectedCount(mPresenter.getCheckedPhotos().size() + getArguments().getInt(REMOTE_PHOTOS_COUNT));
                    updateCheckedPhotosCount(mPresenter.getCheckedPhotos().size() + getArguments().getInt(REMOTE_PHOTOS_COUNT));
                } else if (mSelectedPhotos != null) {
                    // First show with preselected photos: remote count plus the preselected list's
                    // size.
                    mPresenter.alreadySelectedCount(getArguments().getInt(REMOTE_PHOTOS_COUNT) + mSelectedPhotos.size());
                } else {
                    mPresenter.alreadySelectedCount(getArguments().getInt(REMOTE_PHOTOS_COUNT));
                }
                break;

            case denied:
                ((BaseActivity) getActivity()).requestReadPermission(mOnGrantReadExternalStorageListener);
                mLockView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                break;

            // Any other permission result leaves the views as laid out.
            default:
                break;
        }
    }

    @Override
    public void updatePhotosStatus() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLimitPhotosToast(String message) {
        ToastUtils.getInstance(getContext()).show(message);
    }

    @Override
    public void updateCheckedPhotosCount(int count) {
        String sCount = String.valueOf(count);
        mPhotoCountTextView.setText("(" + sCount + "/" + PhotosGalleryPresenter.MAX_NUM_PHOTOS + ")");
    }

    @Override
    public void showEmptyView() {
        mRecyclerView.setVisibility(View.GONE);
        mLockView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1111 rechecks the permission; only an allowed result proceeds, and any
        // other leaves the lock view up.
        if(requestCode == 1111){
            //noinspection EnumSwitchStatementWhichMissesCases
            switch (PermissionChecker.readPermission(getContext())) {
                case allow:
                    mOnGrantReadExternalStorageListener.onReadExternalStorageGranted();
                    break;
            }
        }
    }

    private void initialToolbar(){
        mToolbar.setTitle(R.string.pick_photo);
        mToolbar.setNavigationIcon(R.drawable.native_back_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private void createRecyclerView(){
        createAdapter();

        // Three photos per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void createAdapter(){
        if(mSelectedPhotos == null){
            // Without preselected photos the presenter's list is used as loaded.
            mAdapter = new PhotosGalleryAdapter<>(getContext(), mPresenter.getPhotos(), false);
        }else{
            // Preselected photos are applied to the presenter's list before the adapter is built
            // on that list.
            mPresenter.updateCheckedPhotosWithAllPhotos(mSelectedPhotos);
            mAdapter = new PhotosGalleryAdapter<>(getContext(), mPresenter.getPhotos(), false);
        }

        // Both child views share one listener, which tells them apart by view id.
        mAdapter.setOnItemChildClickListener(R.id.photo_check, mOnItemChildClickListener);
        mAdapter.setOnItemChildClickListener(R.id.gallery_photo, mOnItemChildClickListener);
    }

    private void setSelectedPhotos(List<CheckPhoto> selectedPhotos){
       mSelectedPhotos = selectedPhotos;
    }
}
