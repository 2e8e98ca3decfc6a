/*
 * Base for photo-picking screens: the fragment is registered with EventService from onCreate to
 * onDestroy, and its layout comes from the subclass. The layout must contain a submit button and a
 * photo count text. Pressing submit posts a PhotosSelectedEvent with the photos the subclass's
 * presenter reports as checked. The subclass provides the presenter, the layout and
 * popToProfileDetail.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tw.norratec.gulu.R;
import tw.norratec.gulu.contract.view.IPhotosGalleryView;
import tw.norratec.gulu.event.PhotosSelectedEvent;
import tw.norratec.gulu.presenter.PhotosGalleryPresenter;
import tw.norratec.gulu.services.EventService;

/**
 *
 * BasePickPhotoFragment lets the user choose photos and submit the chosen photos
 */

public abstract class BasePickPhotoFragment extends BaseFragment implements IPhotosGalleryView {

    /**
     * Looked up here but not written by this class.
     */
    protected TextView mPhotoCountTextView;
    protected Button mSubmitBtn;
    protected final static String PICK_MODE = "pick_mode";
    protected static final String DATA = "saved_data";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy, so registration spans the whole fragment life,
        // including while its view is destroyed.
        EventService.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);
        mSubmitBtn = (Button) view.findViewById(R.id.submit_btn);
        mPhotoCountTextView = (TextView) view.findViewById(R.id.photo_count);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is attached after onCreateView has found the button in the subclass layout.
        mSubmitBtn.setOnClickListener(submit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventService.getInstance().unregister(this);
    }

    private View.OnClickListener submit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getPresenter is called at click time, so the subclass's presenter must exist by the
            // first click.
            EventService.getInstance().post(new PhotosSelectedEvent(getPresenter().getCheckedPhotos()));
        }
    };

    protected abstract PhotosGalleryPresenter getPresenter();

    protected abstract void popToProfileDetail();

    protected abstract int getLayoutId();
}
