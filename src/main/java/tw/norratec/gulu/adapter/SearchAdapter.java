/*
 * Shows search results as one RecyclerView list that mixes user rows, shop rows and, in pickShop
 * mode, one extra row at the very end for creating a custom shop. getViewType maps each data
 * object to a row type by its class, getItemLayoutId maps that type to a layout, and convert fills
 * the row, with the base adapter calling them for ordinary rows. In pickShop mode getItemCount
 * adds one slot, and getItemViewType keeps the last two positions for the load-more footer and the
 * add row. setSearchMode must be called before item types or a non-empty count are asked for,
 * because both methods switch on the stored mode.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.MultiBaseAdapter;
import tw.norratec.gulu.enums.SearchType;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.viewholder.ViewHolder;

public class SearchAdapter extends MultiBaseAdapter<Object> {
    /**
     * Row type codes returned by getViewType and getItemViewType and matched in convert and
     * getItemLayoutId.
     */
    public static final int USER_TYPE = 0;
    public static final int SHOP_TYPE = 1;
    public static final int ADD_TYPE = 2;

    /**
     * Set by setSearchMode; only pickShop changes counting and typing, and every other mode falls
     * through to the base adapter.
     */
    private SearchType mSearchType;
    /**
     * Called when the add row is clicked; the click handler calls it without a check, so it must
     * be set before that row can be clicked.
     */
    private OnClickAddShopListener mOnClickAddShopListener;

    public void setOnClickAddShopListener(OnClickAddShopListener onClickAddShopListener) {
        mOnClickAddShopListener = onClickAddShopListener;
    }

    public void setSearchMode(SearchType searchType) {
        mSearchType = searchType;
    }

    public interface OnClickAddShopListener {
        void onClickAddShop();
    }

    public SearchAdapter(Context context, List<Object> datas, boolean isOpenLoadMore) {
        super(context, datas, isOpenLoadMore);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        // Types that isCommonItemView rejects get no binding here.
        if (isCommonItemView(type)) {
            // The add row has no element in mData, so it is bound directly with null data; every
            // other common row goes to the base binding at the same position.
            if (type == ADD_TYPE) {
                convert((ViewHolder) holder, null, type);
            } else {
                super.onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    protected void convert(ViewHolder holder, Object data, int viewType) {
        switch (viewType) {
            case USER_TYPE:
                User user = (User) data;
                // Clearing the image when there is no photo keeps a recycled row from showing the
                // photo of the user it showed before.
                if(user.getPhoto().isPresent()) {
                    Glide.with(holder.getConvertView().getContext())
                            .load(user.getPhoto().get().getUrl())
                            .into(((ImageView) holder.getView(R.id.profile_owner_photo)));
                } else {
                    Glide.clear(holder.getView(R.id.profile_owner_photo));
                }
                holder.setText(R.id.user_name, user.getName());
                // Each count is passed as a string into a formatted string resource, so the words
                // around the number come from resources.
                holder.setText(R.id.user_followers_count,
                        ResourcesService.getInstance(mContext).getString(R.string.user_followers_count, String.valueOf(user.getFollowersCount())));
                holder.setText(R.id.user_following_count,
                        ResourcesService.getInstance(mContext).getString(R.string.user_following_count, String.valueOf(user.getFollowingCount())));
                holder.setText(R.id.user_records_count,
                        ResourcesService.getInstance(mContext).getString(R.string.user_records_count, String.valueOf(user.getRecordsCount())));
                holder.gone(R.id.follow_btn);
                break;
            case SHOP_TYPE:
                Shop shop = (Shop) data;
                holder.setText(R.id.shop_name, shop.getName());
                holder.setText(R.id.shop_address, shop.getAddress());
                // Phone and closed label are set visible or gone in both branches because a
                // recycled row keeps the visibility its earlier data left.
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
                // A shop without a main photo gets the empty_photos drawable, so the row never
                // keeps an older image.
                if (shop.getMainPhoto().isPresent()) {
                    Glide.with(holder.getConvertView().getContext())
                            .load(shop.getMainPhoto().get().getUrl())
                            .error(R.drawable.photo_fail_140x140)
                            .placeholder(R.drawable.photo_loading_140x140)
                            .into(((ImageView) holder.getView(R.id.shop_photo)));
                } else {
                    Glide.with(holder.getConvertView().getContext())
                            .load(R.drawable.empty_photos)
                            .placeholder(R.drawable.photo_loading_140x140)
                            .into(((ImageView) holder.getView(R.id.shop_photo)));
                }
                break;
            case ADD_TYPE:
                // The add row shows a fixed resource text and forwards clicks on its layout to
                // mOnClickAddShopListener.
                holder.setText(R.id.add_text, ResourcesService.getInstance(mContext).getString(R.string.search_results_create_custom_shop));                holder.setOnClickListener(R.id.add_custom_shop_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnClickAddShopListener.onClickAddShop();
                    }
                });
                break;
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // An unknown type falls through every case and returns 0.
        int layoutId = 0;
        switch (viewType) {
            case SHOP_TYPE:
                layoutId = R.layout.search_shop_item;
                break;
            case USER_TYPE:
                layoutId = R.layout.search_user_item;
                break;
            case ADD_TYPE:
                layoutId = R.layout.search_add_item;
                break;
        }
        return layoutId;
    }

    @Override
    protected int getViewType(int position, Object data) {
        int type;
        if(data instanceof User) {
            type = USER_TYPE;
        } else if (data instanceof Shop) {
            type = SHOP_TYPE;
        } else {
            // Any object that is neither User nor Shop is typed as the add row.
            type = ADD_TYPE;
        }
        return type;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Switching on a null mode throws, so setSearchMode must run before the list asks for
        // types.
        switch (mSearchType) {
            case pickShop:
                // With no results the base adapter decides the type, matching getItemCount, which
                // adds no add row in that case.
                if (mData.isEmpty()) {
                    type = super.getItemViewType(position);
                } else {
                    // Example: if getItemCount is 7, position 6 is the add row, position 5 the
                    // footer, and positions 0 to 4 are typed from mData.
                    if (isAddItem(position)){
                        type = ADD_TYPE;
                    } else {
                        if (isLoadMoreItem(position)) {
                            // load-more footer type
                            type = 100002;
                        } else {
                            type = getViewType(position, mData.get(position));
                        }
                    }
                }
                break;
            default:
                type = super.getItemViewType(position);
                break;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // An empty list never reaches the mode switch, so it can be counted before setSearchMode.
        if (mData.isEmpty()) {
            count = super.getItemCount();
        } else {
            switch (mSearchType) {
                case pickShop:
                    // pickShop adds the single add row after the base count.
                    count = super.getItemCount() + getAddItemCount();
                    break;
                default:
                    count = super.getItemCount();
                    break;
            }
        }
        return count;
    }

    private int getAddItemCount() {
        return 1;
    }

    private boolean isAddItem(int position) {
        // Depends on getItemCount, so it only marks the add row while the pickShop count includes
        // it.
        return (position == getItemCount() - 1);
    }

    private boolean isLoadMoreItem(int position) {
        return (position == getItemCount() - 2);
    }



}
