package com.rallatec.widget.view.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallatec.widget.view.OnOGLoadListener;
import com.rallatec.widget.view.Task.LoadOGDataTask;
import com.rallatec.widget.view.model.OGData;

/**
 * A link preview: the page's Open Graph image on the left, its title and description on the
 * right. loadFrom fetches the page; until the data arrives (or when the page has no title) the
 * url itself is shown as the title. Taps are left to whoever sets a click listener.
 */
public class OpenGraphView extends LinearLayout {

    private static final int IMAGE_SIZE_DP = 80;
    private static final int PADDING_DP = 8;

    private ImageView mImageView;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private String mUrl;

    /**
     * LoadOGDataTask holds its listener weakly, so the view keeps the current one alive here. A
     * new loadFrom replaces it, and a reply for an older url is then ignored (rows get recycled).
     */
    private OnOGLoadListener mListener;

    public OpenGraphView(Context context) {
        super(context);
        init(context);
    }

    public OpenGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(PADDING_DP);
        setPadding(padding, padding, padding, padding);

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams imageParams = new LayoutParams(dp(IMAGE_SIZE_DP), dp(IMAGE_SIZE_DP));
        imageParams.rightMargin = padding;
        addView(mImageView, imageParams);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleView.setMaxLines(2);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(mTitleView);

        mDescriptionView = new TextView(context);
        mDescriptionView.setTextColor(Color.DKGRAY);
        mDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDescriptionView.setMaxLines(3);
        mDescriptionView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(mDescriptionView);
    }

    /**
     * Shows the url, then fetches the page in the background and fills in its Open Graph data.
     */
    public void loadFrom(String url) {
        mUrl = url;
        mTitleView.setText(url);
        mDescriptionView.setText("");
        mDescriptionView.setVisibility(GONE);
        Glide.clear(mImageView);
        mImageView.setImageDrawable(null);
        mImageView.setVisibility(GONE);

        mListener = new OnOGLoadListener() {
            @Override
            public void onLoadStart() {
                // The url is already shown as the title.
            }

            @Override
            public void onLoadSuccess(OGData ogData) {
                if (mListener == this) {
                    show(ogData);
                }
            }

            @Override
            public void onLoadError() {
                // The page could not be loaded; the url stays as the title.
            }
        };
        new LoadOGDataTask(mListener).execute(url);
    }

    private void show(OGData ogData) {
        mTitleView.setText(TextUtils.isEmpty(ogData.getTitle()) ? mUrl : ogData.getTitle());

        if (!TextUtils.isEmpty(ogData.getDescription())) {
            mDescriptionView.setText(ogData.getDescription());
            mDescriptionView.setVisibility(VISIBLE);
        }

        if (!TextUtils.isEmpty(ogData.getImage())) {
            mImageView.setVisibility(VISIBLE);
            Glide.with(getContext()).load(ogData.getImage()).into(mImageView);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
