/*
 * Builds a photo grid for a shop record list item inside a container view looked up from the
 * inflated item. setPhotos drives the work: the first photo's shape picks the orientation,
 * setupLayoutParams creates the container's two weighted sub-layouts, initPhoto makes one
 * Glide-loaded ImageView per photo, and a show method attaches them by count. The fields carry the
 * container, sub-layouts, image views and shared child params between these calls. removeAllView
 * empties the container again.
 */
package tw.norratec.gulu.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.util.MetricUtils;

public class ShopRecordViewHolder extends ViewHolder {

    private static final String TAG = LogUtils.makeLogTag(ViewHolder.class);
    private LinearLayout mLinearLayout;
    private LinearLayout mLinearLayout_1;
    private LinearLayout mLinearLayout_2;
    private ImageView[] imageViews = new ImageView[5];
    /**
     * Shared by every photo view. Weight 1 with MATCH_PARENT makes siblings split a sub-layout
     * evenly. It is set in setupLayoutParams, which must run before initPhoto.
     */
    private LinearLayout.LayoutParams lp;


    protected ShopRecordViewHolder(View itemView) {
        super(itemView);
    }

    public static ShopRecordViewHolder create(Context context, int resource, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new ShopRecordViewHolder(view);
    }

    /**
     * layoutStatus 0 (landscape) stacks two horizontal rows. 1 (portrait) places two vertical
     * columns side by side. The container height is fixed at 250dp in pixels.
     */
    private void setupLayoutParams(int linearlayoutId, int layoutStatus) {
        int pixelsWidth = (int) MetricUtils.convertDPtoPixel(mConvertView.getResources(), 250);
        LinearLayout.LayoutParams parentlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixelsWidth);
        LinearLayout.LayoutParams subParentlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        subParentlp.weight = 1;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        lp.setMargins(2, 2, 2, 2);
        // The sub-layouts are recreated on each call, so they start without views from an earlier
        // bind.
        mLinearLayout = (LinearLayout) getView(linearlayoutId);
        mLinearLayout_1 = new LinearLayout(mConvertView.getContext());
        mLinearLayout_2 = new LinearLayout(mConvertView.getContext());
        mLinearLayout.setLayoutParams(parentlp);
        mLinearLayout_1.setLayoutParams(subParentlp);
        mLinearLayout_2.setLayoutParams(subParentlp);
        switch (layoutStatus) {
            case 0:
                mLinearLayout.setOrientation(LinearLayout.VERTICAL);
                mLinearLayout_1.setOrientation(LinearLayout.HORIZONTAL);
                mLinearLayout_2.setOrientation(LinearLayout.HORIZONTAL);
                break;
            case 1:
                mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                mLinearLayout_1.setOrientation(LinearLayout.VERTICAL);
                mLinearLayout_2.setOrientation(LinearLayout.VERTICAL);
                break;
        }
    }


    /**
     * images.get(0) needs a non-empty list. Example: three landscape photos put photo 0 in the top
     * row and photos 1 and 2 side by side below.
     */
    public void setPhotos(int linearlayoutId, List<Photo> images) {
        int photoLayout = photoLayout(images.get(0));
        setupLayoutParams(linearlayoutId, photoLayout);
        initPhoto(images);
        switch (images.size()) {
            case 1:
                showOnePhoto();
                break;
            case 5:
                showFivePhoto(images);
                break;
            default:
                showMultiplePhoto(images);
                break;
        }
    }

    /**
     * Resetting to WRAP_CONTENT drops the fixed 250dp height set by setupLayoutParams.
     */
    public void removeAllView() {
        if (mLinearLayout != null) {
            mLinearLayout.removeAllViews();
            LinearLayout.LayoutParams parentlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mLinearLayout.setLayoutParams(parentlp);
        }
    }


    /**
     * Each view shows the loading drawable until its URL loads, or the fail drawable if loading
     * errors.
     */
    private void initPhoto(List<Photo> images) {
        for (int i = 0; i < images.size(); i++) {
            imageViews[i] = new ImageView(mConvertView.getContext());
            imageViews[i].setAdjustViewBounds(true);
            imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageViews[i].setLayoutParams(lp);
            Glide.with(mConvertView.getContext())
                    .load(images.get(i).getUrl())
                    .error(R.drawable.photo_fail_140x140)
                    .placeholder(R.drawable.photo_loading_140x140)
                    .into(imageViews[i]);
        }
    }


    private void clearGlide(ImageView imageview) {
        Glide.clear(imageview);
        imageview.setImageDrawable(null);
    }

    private void showOnePhoto() {
        mLinearLayout.removeAllViews();
        // CENTER replaces CENTER_CROP so the single image is shown unscaled and centered.
        imageViews[0].setScaleType(ImageView.ScaleType.CENTER);
        mLinearLayout.addView(imageViews[0]);
    }

    private void showMultiplePhoto(List<Photo> images) {
        mLinearLayout.removeAllViews();
        mLinearLayout.addView(mLinearLayout_1);
        mLinearLayout.addView(mLinearLayout_2);
        for (int i = 0; i < images.size(); i++) {
            if (i == 0) {
                mLinearLayout_1.addView(imageViews[i]);
            } else {
                mLinearLayout_2.addView(imageViews[i]);
            }
        }
    }

    /**
     * Example: five photos put 0 and 1 in the first sub-layout and 2, 3 and 4 in the second, each
     * split by weight.
     */
    private void showFivePhoto(List<Photo> images) {
        mLinearLayout.removeAllViews();
        mLinearLayout.addView(mLinearLayout_1);
        mLinearLayout.addView(mLinearLayout_2);
        for (int i = 0; i < images.size(); i++) {
            if (i == 0 || i == 1) {
                mLinearLayout_1.addView(imageViews[i]);
            } else {
                mLinearLayout_2.addView(imageViews[i]);
            }
        }
    }

    /**
     * Equal sides count as portrait; e.g. an 800x800 photo returns 1.
     */
    private int photoLayout(Photo image) {
        int PHOTO_LANDSCAPE = 0;
        int PHOTO_PORTRAIT = 1;
        if (image.getWidth() > image.getHeight()) {
            return PHOTO_LANDSCAPE;
        }
        return PHOTO_PORTRAIT;
    }

}
