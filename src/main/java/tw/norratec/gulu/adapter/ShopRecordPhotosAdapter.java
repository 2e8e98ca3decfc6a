/*
 * Shows the photos of a shop's records and can drop every photo that belongs to one record.
 * convert loads each photo into the item image, or a fallback drawable when there is no URL.
 * delete scans mData for the record id, removes the matches one by one with a removal notice each,
 * then rebinds the rows that moved.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.CommonBaseAdapter;
import tw.norratec.gulu.model.RecordPhoto;
import tw.norratec.gulu.viewholder.ViewHolder;

public class ShopRecordPhotosAdapter extends CommonBaseAdapter<RecordPhoto> {
    public ShopRecordPhotosAdapter(Context context, List<RecordPhoto> datas, boolean isOpenLoadMore) {
        super(context, datas, isOpenLoadMore);
    }

    @Override
    protected void convert(ViewHolder holder, RecordPhoto data) {
        // A null URL shows the empty_photos drawable instead of a loaded photo.
        if(data.getPhoto().getUrl() != null) {
            Glide.with(holder.getConvertView().getContext())
                    .load(data.getPhoto().getUrl())
                    .error(R.drawable.photo_fail_140x140)
                    .placeholder(R.drawable.photo_loading_140x140)
                    .into(((ImageView) holder.getView(R.id.shop_photo_item)));
        } else {
            Glide.with(holder.getConvertView().getContext())
                    .load(R.drawable.empty_photos)
                    .placeholder(R.drawable.photo_loading_140x140)
                    .into(((ImageView) holder.getView(R.id.shop_photo_item)));
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.shop_photos_item;
    }

    public void delete(int recordId) {
        List<RecordPhoto> removePhotos = new ArrayList<>();
        List<Integer> removeIndex = new ArrayList<>();
        int index;

        // Matches are collected first, so removing them cannot shift indices while the scan is
        // still running.
        for (int i = 0; i < mData.size(); i++) {
            if (recordId == mData.get(i).getRecordId()) {
                removePhotos.add(mData.get(i));
                removeIndex.add(i);
            }
        }
        for (int i = 0; i < removePhotos.size(); i++) {
            // Each index is looked up again before removal because earlier removals shift later
            // rows; for record ids 1, 2, 1, 3 and recordId 1, the removals happen at 0 and then at
            // 1.
            index = mData.indexOf(removePhotos.get(i));
            mData.remove(removePhotos.get(i));
            notifyItemRemoved(index);
        }
        // An emptied list drops the footer and refreshes everything; otherwise rows from the first
        // removed index to the end are rebound, which in the example is 2 rows from 0. With no
        // match nothing is notified.
        if (mData.size() == 0) {
            removeFooterView();
            notifyDataSetChanged();
        } else if (!removeIndex.isEmpty()) {
            notifyItemRangeChanged(removeIndex.get(0), mData.size() - removeIndex.get(0));
        }
    }
}
