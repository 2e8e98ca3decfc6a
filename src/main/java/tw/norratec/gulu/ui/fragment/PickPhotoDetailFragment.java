/*
 * Shows the gallery's photos one per page in a swipeable pager, with a toolbar check icon that
 * toggles the current photo and a "(checked/max)" counter. It works on the PhotosGalleryPresenter
 * of the PickPhotosFragment that opened it, so a toggle here changes the selection the grid uses,
 * and count and status updates are forwarded to that fragment, found by its class's simple name as
 * tag. mPosition follows the visible page and is what the check action toggles. On save it writes
 * the photo list, checked count and pick mode, so a presenter can be rebuilt when no gallery
 * presenter is found.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.PhotosPagerAdapter;
import tw.norratec.gulu.model.CheckPhoto;
import tw.norratec.gulu.presenter.PhotosGalleryPresenter;
import tw.norratec.gulu.util.LogUtils;

public class PickPhotoDetailFragment extends BasePickPhotoFragment {
    private static final String TAG = LogUtils.makeLogTag(PickPhotoDetailFragment.class);
    private static final String PHOTO_POSITION = "photo_position";
    private static final String PHOTO_COUNT = "photo_count";

    /**
     * Index of the page shown: read from the arguments in onCreate, replaced on every page
     * selection, and used as the target of the check action.
     */
    private int mPosition;
    private ViewPager mViewPager;
    private Toolbar mToolbar;
    private PhotosGalleryPresenter mPresenter;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Refreshes the check icon for the newly selected page from the presenter's state at
            // that index.
            updateToolbar(mPresenter.isCheckedPhoto(position));
            mPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * The presenter is passed as a field, not in the arguments. After the system recreates the
     * fragment it is null until onViewCreated takes the gallery's, or rebuilds one from saved
     * state.
     */
    public static PickPhotoDetailFragment newInstance(int position, PhotosGalleryPresenter presenter) {
        Bundle args = new Bundle();
        args.putInt(PHOTO_POSITION, position);
        PickPhotoDetailFragment fragment = new PickPhotoDetailFragment();
        fragment.setPresenter(presenter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pick_photo_detail_frag;
    }

    @Override
    protected PhotosGalleryPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void popToProfileDetail() {
        // Pops the back stack twice, one more time than PickPhotosFragment.popToProfileDetail,
        // which pops once.
        for(int i=0; i<2; i++){
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments survive recreation, so the starting page is restored even when the
        // presenter field is not.
        mPosition = getArguments().getInt(PHOTO_POSITION);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PickPhotosFragment gallery = getGalleryFragment();
        // Prefers the gallery's presenter, so both fragments share one selection state; after
        // recreation mPresenter starts null and is filled here.
        if(mPresenter == null && gallery != null){
            mPresenter = gallery.getPresenter();
        }

        // Fallback that rebuilds the presenter from what onSaveInstanceState wrote; pick mode
        // defaults to value 1 when the key is absent.
        if(mPresenter == null && savedInstanceState != null){
            mPresenter = new PhotosGalleryPresenter(getContext(), this, savedInstanceState.<CheckPhoto>getParcelableArrayList("saved_data"));
            mPresenter.setPickMode(PhotosGalleryPresenter.PickMode.getByValue(savedInstanceState.getInt("pick_mode", 1)));
            mPresenter.alreadySelectedCount(savedInstanceState.getInt(PHOTO_COUNT));
        }

        // setCurrentItem follows setAdapter so the pager has pages to move to, and the listener is
        // added afterwards, so the toolbar for the first page is set by the explicit call below.
        mViewPager.setAdapter(new PhotosPagerAdapter<>(mPresenter.getPhotos()));
        mViewPager.setCurrentItem(mPosition);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.shop_info_margin_horizontal));

        // initialToolbar must run before updateToolbar, because the check item exists only once
        // the menu is inflated.
        initialToolbar();
        updateCheckedPhotoCount();
        updateToolbar(mPresenter.isCheckedPhoto(mPosition));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Folds the checked photos back into the full list before that list is written out.
        mPresenter.updateCheckedPhotosWithAllPhotos(mPresenter.getCheckedPhotos());

        outState.putParcelableArrayList("saved_data", (ArrayList<? extends Parcelable>) mPresenter.getPhotos());
        outState.putInt(PHOTO_COUNT, mPresenter.getCheckedPhotosCount());
        outState.putInt("pick_mode", mPresenter.getPickMode().getValue());
    }

    @Override
    public void showLimitPhotosToast(String message) {
    }

    @Override
    public void updateCheckedPhotosCount(int count) {
        // The gallery fragment renders the count text; this page does not use the given count and
        // refreshes its own counter separately.
        getGalleryFragment().updateCheckedPhotosCount(count);
    }

    @Override
    public void updatePhotosStatus() {
        getGalleryFragment().updatePhotosStatus();
    }

    @Override
    public void showEmptyView() {

    }

    private void initialToolbar() {
        mToolbar.setNavigationIcon(R.drawable.native_back_btn);
        mToolbar.inflateMenu(R.menu.pick_photo_detail_menu);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Toggles the photo on the visible page, then rereads its state and the total from
                // the presenter instead of assuming the toggle took effect.
                mPresenter.changePhotoStatus(mPosition);

                updateToolbar(mPresenter.isCheckedPhoto(mPosition));
                updateCheckedPhotoCount();

                return true;
            }
        });
    }

    /**
     * Swaps the check item's icon: ok_green for a checked photo, circle_white otherwise.
     */
    private void updateToolbar(boolean isChecked) {
        if (isChecked) {
            mToolbar.getMenu().findItem(R.id.action_check).setIcon(R.drawable.ok_green);
        } else {
            mToolbar.getMenu().findItem(R.id.action_check).setIcon(R.drawable.circle_white);
        }
    }

    /**
     * With 3 photos checked the text reads "(3/" followed by MAX_NUM_PHOTOS and ")".
     */
    private void updateCheckedPhotoCount() {
        String sCount = String.valueOf(mPresenter.getCheckedPhotosCount());

        mPhotoCountTextView.setText("(" + sCount + "/" + PhotosGalleryPresenter.MAX_NUM_PHOTOS + ")");
    }

    private void setPresenter(PhotosGalleryPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Returns null when no fragment with that tag is registered in this fragment manager.
     */
    private PickPhotosFragment getGalleryFragment(){
        return (PickPhotosFragment) getFragmentManager().findFragmentByTag(PickPhotosFragment.class.getSimpleName());
    }
}
