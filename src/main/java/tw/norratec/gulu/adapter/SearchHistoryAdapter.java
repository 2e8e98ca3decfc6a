/*
 * Shows past searches as a RecyclerView list of user and shop rows: getViewType picks the row type
 * from the object's class, getItemLayoutId picks the layout for that type, and convert fills the
 * row, with the base adapter calling them in turn. User rows show only photo and name, with every
 * count and the follow button hidden. Shop rows show name, address, an optional phone, a closed
 * label and a photo or a fallback image.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.MultiBaseAdapter;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.viewholder.ViewHolder;

public class SearchHistoryAdapter extends MultiBaseAdapter<Object> {
    /**
     * Type codes shared by getViewType, getItemLayoutId and convert; they have the same values
     * SearchAdapter uses for the same row kinds.
     */
    public static final int USER_TYPE = 0;
    public static final int SHOP_TYPE = 1;

    public SearchHistoryAdapter(Context context, List<Object> datas, boolean isOpenLoadMore) {
        super(context, datas, isOpenLoadMore);
    }

    @Override
    protected void convert(ViewHolder holder, Object data, int viewType) {
        switch (viewType) {
            case USER_TYPE:
                User user = (User) data;
                // Clearing the image when there is no photo keeps a recycled row from showing an
                // earlier user's photo.
                if(user.getPhoto().isPresent()) {
                    Glide.with(holder.getConvertView().getContext())
                            .load(user.getPhoto().get().getUrl())
                            .into(((ImageView) holder.getView(R.id.profile_owner_photo)));
                } else {
                    Glide.clear(holder.getView(R.id.profile_owner_photo));
                }
                holder.setText(R.id.user_name, user.getName());
                // The user layout is the one the search results use, so the count fields and
                // follow button it holds are hidden here.
                holder.gone(R.id.user_records_count);
                holder.gone(R.id.user_followers_count);
                holder.gone(R.id.user_following_count);
                holder.gone(R.id.follow_btn);
                break;
            case SHOP_TYPE:
                Shop shop = (Shop) data;
                holder.setText(R.id.shop_name, shop.getName());
                holder.setText(R.id.shop_address, shop.getAddress());
                // Phone and closed label are set visible or gone in both branches because recycled
                // rows keep earlier visibility.
                if (shop.getPhone().isPresent()) {
                    holder.showVisible(R.id.shop_phone);
                    holder.setText(R.id.shop_phone, shop.getPhone().get());
                } else {
                    holder.gone(R.id.shop_phone);
                }
                if (shop.isClosed()) {
                    holder.showVisible(R.id.shop_closed);
                    holder.setText(R.id.shop_closed, ResourcesService.getInstance(mContext).getString(R.string.shop_closed));
                } else {
                    holder.gone(R.id.shop_closed);
                }
                if (shop.getMainPhoto().isPresent()) {
                    Glide.with(holder.getConvertView().getContext())
                            .load(shop.getMainPhoto().get().getUrl())
                            .error(R.drawable.photo_fail_140x140)
                            .placeholder(R.drawable.photo_loading_140x140)
                            .into(((ImageView) holder.getView(R.id.shop_photo)));
                } else {
                    // Unlike the photo branch, the fallback load sets no placeholder.
                    Glide.with(holder.getConvertView().getContext())
                            .load(R.drawable.empty_photos)
                            .into(((ImageView) holder.getView(R.id.shop_photo)));
                }
                break;
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // -1 marks a type with no layout; getViewType yields it for objects that are neither User
        // nor Shop, and convert does nothing for it.
        int layoutId = -1;
        switch (viewType) {
            case USER_TYPE:
                layoutId = R.layout.search_user_item;
                break;
            case SHOP_TYPE:
                layoutId = R.layout.search_shop_item;
                break;
        }
        return layoutId;
    }

    @Override
    protected int getViewType(int position, Object data) {
        int type = -1;
        if(data instanceof User) {
            type = USER_TYPE;
        } else if (data instanceof Shop) {
            type = SHOP_TYPE;
        }
        return type;
    }
}
