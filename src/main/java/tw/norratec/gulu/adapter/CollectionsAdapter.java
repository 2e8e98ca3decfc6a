/*
 * Binds each Collection into a user_fave_card row in one of two modes. When the shop name contains
 * "http" and the collection has a link, the row hides the shop fields and shows an OpenGraph
 * preview of the link, which reports taps to OnLinkClickListener. Otherwise it hides the preview
 * and fills in the shop's name, branch, city, district and main photo. Because rows are recycled,
 * each mode sets every view's visibility explicitly.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;
import com.rallatec.widget.view.view.OpenGraphView;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.CommonBaseAdapter;
import tw.norratec.gulu.model.Collection;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.viewholder.ViewHolder;

/**
 * CollectionsAdapter
 */
public class CollectionsAdapter extends CommonBaseAdapter<Collection> {

    /**
     * Must be set before a link preview is tapped, because the click handler calls it without a
     * null check.
     */
    private OnLinkClickListener mOnLinkClickListener;

    public CollectionsAdapter(Context context, List<Collection> data, boolean isOpenLoadMore) {
        super(context, data, isOpenLoadMore);
    }

    public void setOnLinkClickListener(OnLinkClickListener linkClickListener) {
        mOnLinkClickListener = linkClickListener;
    }

    @Override
    protected void convert(ViewHolder holder, Collection data) {
        Shop mShop = data.getShop();
        boolean isUrlShopName = false;
        // This is a case-sensitive substring test anywhere in the name, so "Visit http page" also
        // counts as a URL name.
        if (mShop.getName().contains("http")) isUrlShopName = true;

        // Link mode needs both a URL-like shop name and a present link. Every other combination
        // falls to the shop-details branch.
        if (isUrlShopName && data.getLink().isPresent()) {
            holder.gone(R.id.fave_shop_name);
            holder.gone(R.id.fave_shop_city);
            holder.gone(R.id.fave_shop_district);
            holder.gone(R.id.fave_shop_photo);

            holder.showVisible(R.id.og_view);
            String url = data.getLink().get().contains("http") ? data.getLink().get() : "https://" + data.getLink().get();
            ((OpenGraphView) holder.getView(R.id.og_view)).loadFrom(url);

            // A final copy, so the anonymous click listener can capture the URL.
            final String tempUrl = url;
            holder.getView(R.id.og_view).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mOnLinkClickListener.onClick(tempUrl);
                }
            });

        } else if (!isUrlShopName || isUrlShopName && !data.getLink().isPresent()) {
            // The else-if condition is the exact negation of the link-mode test, so this branch
            // covers every remaining row.
            holder.showVisible(R.id.fave_shop_name);
            holder.showVisible(R.id.fave_shop_city);
            holder.showVisible(R.id.fave_shop_district);
            holder.showVisible(R.id.fave_shop_photo);

            holder.gone(R.id.og_view);
            // SET TEXT CONTENT
            if (mShop.getBranch().isPresent()) {
                // The branch is appended with no separator. For example, name "Gulu" and branch
                // "Xinyi" show as "GuluXinyi".
                holder.setText(R.id.fave_shop_name, mShop.getName() + mShop.getBranch().get());
            } else {
                holder.setText(R.id.fave_shop_name, mShop.getName());
            }
            // An empty string clears text left by a recycled row when city or district is absent.
            holder.setText(R.id.fave_shop_city, mShop.getCity().isPresent() ? mShop.getCity().get() : "");
            holder.setText(R.id.fave_shop_district, mShop.getDistrict().isPresent() ? mShop.getDistrict().get() : "");

            // check shop has Photo or not
            Optional<Photo> photo = mShop.getMainPhoto();
            if (photo.isPresent()) {
                // Loads the main photo URL into the recycled image view. Otherwise the
                // empty_photos drawable replaces any earlier image.
                Glide.with(holder.getConvertView().getContext()).load(photo.get().getUrl()).into((ImageView) holder.getView(R.id.fave_shop_photo));
            } else {
                Glide.with(holder.getConvertView().getContext()).load(R.drawable.empty_photos).into((ImageView) holder.getView(R.id.fave_shop_photo));
            }
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.user_fave_card;
    }

    public interface OnLinkClickListener {
        void onClick(String url);
    }
}
