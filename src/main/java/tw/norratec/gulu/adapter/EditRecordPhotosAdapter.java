/*
 * Shows a fixed grid of eight photo cells for editing a shop record. Positions below the data size
 * show the selected photos, loaded by Glide from a remote URL or a local URI. The position right
 * after them is an add-photo cell that calls OnNewPhotoClick. Every later position shows an empty
 * photo_cell placeholder with no click action. getItemViewType gives the non-data positions
 * EDIT_TYPE, and onBindViewHolder binds them itself instead of passing them to the base adapter's
 * binding.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.MultiBaseAdapter;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.ShopRecordPhoto;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.viewholder.ViewHolder;

/**
 * <p/>
 * Class EditRecordPhotosAdapter
 */
public class EditRecordPhotosAdapter extends MultiBaseAdapter<ShopRecordPhoto> {

    private static final int REMOTE_PHOTO = 0;
    private static final int PHOTO_TYPE = 1;
    private static final int EDIT_TYPE = 2;
    /**
     * Fixes getItemCount. With eight or more photos, every position is a data position, so no add
     * cell appears.
     */
    private static final int SHOP_PHOTO_COUNT = 8;


    private ResourcesService mResourcesService;

    /**
     * Add-photo cell click listener
     */
    private OnNewPhotoClick mOnNewPhotoClick;
    private List<Photo> remotePhotos;

    /**
     * Caches the ResourcesService so the add and placeholder cells can fetch drawables on each
     * bind.
     */
    public EditRecordPhotosAdapter(Context context, List<ShopRecordPhoto> datas, boolean isOpenLoadMore) {
        super(context, datas, isOpenLoadMore);
        mResourcesService = ResourcesService.getInstance(context);
    }

    public void setRemotePhotos(List<Photo> photos) {
        remotePhotos = photos;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mViewHolder = (ViewHolder) holder;
        // For example, with 3 photos, positions 0 to 2 bind through the base adapter, position 3
        // is the add cell, and positions 4 to 7 are placeholders.
        if (position < mData.size()) {
            super.onBindViewHolder(holder, position);
        } else if (position == mData.size()) {
            // The add-cell listener must be set before a tap, because onClick calls it without a
            // null check.
            mViewHolder.setImage(R.id.edit_shop_photo_item, mResourcesService.getDrawable(R.drawable.add_new_photo_cell));
            mViewHolder.setOnClickListener(R.id.edit_shop_photo_item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnNewPhotoClick.onClick();
                }
            });
        } else {
            mViewHolder.setImage(R.id.edit_shop_photo_item, mResourcesService.getDrawable(R.drawable.photo_cell));
            // Clears any listener left from a holder previously bound as the add cell, so
            // placeholders do nothing when tapped.
            mViewHolder.setOnClickListener(R.id.edit_shop_photo_item, null);
        }

    }

    @Override
    protected void convert(ViewHolder holder, ShopRecordPhoto data, int viewType) {
        // A remote item loads its Photo URL and a local item loads its picked URI. Both show the
        // loading drawable while fetching and the failure drawable on error.
        switch (data.getType()) {
            case remote:
                Glide.with(mContext)
                        .load(data.getPhoto().getUrl())
                        .error(R.drawable.photo_fail_80x80)
                        .placeholder(R.drawable.photo_loading_80x80)
                        .into((ImageView) holder.getView(R.id.edit_shop_photo_selected));
                break;
            case local:
                Glide.with(mContext)
                        .load(data.getCheckPhoto().getPhotoUri())
                        .error(R.drawable.photo_fail_80x80)
                        .placeholder(R.drawable.photo_loading_80x80)
                        .into((ImageView) holder.getView(R.id.edit_shop_photo_selected));
                break;
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // Both photo types share the selected-photo layout, and EDIT_TYPE uses the add or
        // placeholder layout. Any other type returns -1.
        switch (viewType) {
            case REMOTE_PHOTO:
            case PHOTO_TYPE:
                return R.layout.edit_shop_record_selected_photo_item;
            case EDIT_TYPE:
                return R.layout.edit_shop_record_photo_item;
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Data positions defer to the base adapter. Every other position uses the EDIT_TYPE
        // layout.
        if (position < mData.size()) {
            return super.getItemViewType(position);
        }
        return EDIT_TYPE;
    }

    @Override
    protected int getViewType(int position, ShopRecordPhoto data) {
        // Every data item gets PHOTO_TYPE. Remote and local items are told apart only inside
        // convert, by the item's own type.
        return PHOTO_TYPE;
    }

    @Override
    public int getItemCount() {
        // Always eight, whatever the data size, so the grid keeps the same shape as photos are
        // added.
        return SHOP_PHOTO_COUNT;
    }

    public void setOnNewPhotoClick(OnNewPhotoClick click) {
        mOnNewPhotoClick = click;
    }

    public interface OnNewPhotoClick {
        void onClick();
    }
}
