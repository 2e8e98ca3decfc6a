/*
 * Shows one photo, given by URL, full screen in a PhotoView with a back button. The URL comes from
 * the arguments, and onSaveInstanceState also copies it into the saved state, which onViewCreated
 * falls back to when the argument is empty. Glide loads the image with a loading placeholder and a
 * failure image. With no URL from either source, the failure image is set directly.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;

import tw.norratec.gulu.R;
import tw.norratec.gulu.services.ResourcesService;

public class PhotoViewerFragment extends BaseFragment {
    /**
     * The URL is kept under this key both in the arguments and in the saved instance state.
     */
    private static final String PHOTO_URL = "photo_url";
    private Toolbar mToolbar;
    private PhotoView mPhotoView;

    public static PhotoViewerFragment newInstance(String photo_url) {
        Bundle args = new Bundle();
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        args.putString(PHOTO_URL, photo_url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_frag, container, false);
        mPhotoView = (PhotoView) view.findViewById(R.id.gesture_image_view);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Switches on PhotoView's gesture handling before the image is set.
        mPhotoView.enable();
        String photo_url = getArguments().getString(PHOTO_URL);
        // A non-empty argument URL wins, then a URL from saved state, and otherwise the failure
        // drawable is shown without any loading.
        if (!photo_url.isEmpty()) {
            Glide.with(getContext())
                    .load(photo_url)
                    .placeholder(R.drawable.photo_loading_140x140)
                    .error(R.drawable.photo_fail_140x140)
                    .into(mPhotoView);
        } else if (savedInstanceState != null) {
            String uri = savedInstanceState.getString(PHOTO_URL);
            Glide.with(getContext())
                    .load(uri)
                    .placeholder(R.drawable.photo_loading_140x140)
                    .error(R.drawable.photo_fail_140x140)
                    .into(mPhotoView);
        } else {
            mPhotoView.setImageDrawable(ResourcesService.getInstance(getContext()).getDrawable(R.drawable.photo_fail_140x140));
        }

        initialToolbar();
        setFullScreen();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the argument URL rather than whatever was loaded, so after recreation
        // onViewCreated finds the same value from either source.
        String photo_url = getArguments().getString(PHOTO_URL);
        outState.putString(PHOTO_URL, photo_url);
    }

    private void initialToolbar() {
        mToolbar.setNavigationIcon(ResourcesService.getInstance(getContext()).getDrawable(R.drawable.native_back_btn));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment off the back stack.
                getFragmentManager().popBackStack();
            }
        });
    }
}
