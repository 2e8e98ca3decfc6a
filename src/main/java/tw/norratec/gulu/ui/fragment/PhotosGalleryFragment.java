/*
 * Shows a list of photos in a three-column grid and opens PhotosViewerFragment at the tapped
 * position. newInstance puts the photos on a field, not in the arguments. They therefore survive
 * recreation only because onSaveInstanceState writes them as a parcelable list under DATA and
 * onCreate reads them back before any view is built. createAdapter gives the list to
 * PhotosGalleryAdapter and registers the click listener for the gallery_photo child view.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.PhotosGalleryAdapter;
import tw.norratec.gulu.adapter.listeners.OnItemChildClickListener;
import tw.norratec.gulu.model.Photo;

public class PhotosGalleryFragment extends BaseFragment {
    protected static final String DATA = "saved_data";
    private List<Photo> mPhotos;
    private RecyclerView mRecyclerView;
    private PhotosGalleryAdapter mAdapter;
    /**
     * Reacts only to taps on gallery_photo, the one id the adapter is told to report. The viewer
     * receives the whole list plus the tapped position, so paging starts there.
     */
    private OnItemChildClickListener<Photo> mItemChildClickListener = new OnItemChildClickListener<Photo>() {
        @Override
        public void onItemChildClick(View view, Photo data, int position) {
            switch (view.getId()) {
                case R.id.gallery_photo:
                    PhotosViewerFragment photosViewerFragment = PhotosViewerFragment.newInstance(mPhotos, position);
                    popTo(photosViewerFragment, PhotosGalleryFragment.this);
                    break;
            }
        }
    };

    public static PhotosGalleryFragment newInstance(List<Photo> photoList) {
        Bundle args = new Bundle();
        PhotosGalleryFragment fragment = new PhotosGalleryFragment();
        fragment.setPhotos(photoList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the list set by newInstance is kept. After recreation it is replaced by
        // the saved copy.
        if (savedInstanceState != null) {
            setPhotos(savedInstanceState.<Photo>getParcelableArrayList(DATA));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires mPhotos to be an ArrayList, so the list given to newInstance must be
        // one.
        outState.putParcelableArrayList(DATA, (ArrayList<Photo>) mPhotos);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photos_gallery_frag, container, false);
        LinearLayout mBottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        // The layout's bottom bar is hidden on this screen.
        mBottomLayout.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void createRecyclerView() {
        createAdapter();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Protected so a subclass can build its own adapter. It must set mAdapter, which
     * createRecyclerView attaches right after.
     */
    protected void createAdapter() {
        mAdapter = new PhotosGalleryAdapter<>(getContext(), mPhotos, false);
        mAdapter.setOnItemChildClickListener(R.id.gallery_photo, mItemChildClickListener);
    }

    private void setPhotos(List<Photo> photos) {
        this.mPhotos = photos;
    }
}
