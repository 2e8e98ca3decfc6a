/*
 * Pages through a list of photos full screen in a ViewPager, starting at a given index, with a
 * back button in the toolbar. The index travels in the arguments. The list is set on a field by
 * newInstance and is saved and restored through the instance state under PHOTOS. onViewCreated
 * rebuilds the pager from whichever list is current.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.PhotosPagerAdapter;
import tw.norratec.gulu.model.Photo;

public class PhotosViewerFragment extends BaseFragment {
    private static final String PHOTOS = "photos";
    private static final String PHOTO_INDEX = "photo_index";
    private ViewPager mViewPager;
    private Toolbar mToolbar;
    private List<Photo> mPhotos;
    private int mIndex;

    public static PhotosViewerFragment newInstance(List<Photo> photos, int index) {
        Bundle args = new Bundle();
        PhotosViewerFragment fragment = new PhotosViewerFragment();
        args.putInt(PHOTO_INDEX, index);
        fragment.setPhotos(photos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photos_viewer_frag, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The start index always comes from the arguments. On recreation the saved list replaces
        // the one set by newInstance.
        mIndex = getArguments().getInt(PHOTO_INDEX);
        if (savedInstanceState != null) {
            mPhotos = savedInstanceState.getParcelableArrayList(PHOTOS);
        }
        // The adapter gets its own copy, so later changes to mPhotos through setPhotos don't alter
        // the pages already shown.
        List<Photo> photos = new ArrayList<>(mPhotos);
        mViewPager.setAdapter(new PhotosPagerAdapter<>(photos));
        // For example, tapping the fourth photo in the gallery passes index 3, which opens the
        // pager on that page.
        mViewPager.setCurrentItem(mIndex);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.shop_info_margin_horizontal));
        setFullScreen();
        initialToolbar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // As in the gallery, the cast needs mPhotos to be an ArrayList.
        outState.putParcelableArrayList(PHOTOS, (ArrayList<Photo>) mPhotos);
    }

    private void initialToolbar() {
        mToolbar.setNavigationIcon(R.drawable.native_back_btn);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the back-button listener when the fragment leaves its activity, so the toolbar no
        // longer calls into it.
        mToolbar.setNavigationOnClickListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setPhotos(List<Photo> photos) {
        this.mPhotos= photos;
    }
}
