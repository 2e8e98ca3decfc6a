/*
 * Binds Record items into cards for a RecyclerView list. Each record gets one of three cards,
 * chosen by its mode and photos: an activity card, a plain record card or a record card with
 * photos. A full bind goes through convert, which fills likes, stars, photos, shop and owner
 * fields, and shows or hides owner and menu views by the Page given at construction. A like change
 * takes a shorter path: updateLikeImage flips the stored like state and count, then notifies with
 * the Record as payload, so onBindViewHolder redraws only the like count and icon. The presenter
 * supplies like texts, colors, images, the star image, the isMe check and the action for a like
 * tap.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.MultiBaseAdapter;
import tw.norratec.gulu.contract.presenter.IActivitiesListPresenter;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Record;
import tw.norratec.gulu.util.DateUtils;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.viewholder.ShopRecordViewHolder;
import tw.norratec.gulu.viewholder.ViewHolder;

public class ShopRecordsAdapter extends MultiBaseAdapter<Record> {
    private static final String TAG = LogUtils.makeLogTag(ShopRecordsAdapter.class);

    /**
     * These values lie outside the base adapter's state types (100001 to 100005), so
     * isCommonItemView treats all three as ordinary rows built here.
     */
    public final static int VIEW_TYPE_RECORD = 20001;
    public final static int VIEW_TYPE_ACTIVITY = 20002;
    public final static int VIEW_TYPE_RECORD_PHOTO = 20003;

    /**
     * Decides in convert which owner and menu views a record card shows: profile hides the owner
     * name and photo, activity hides the menu.
     */
    private Page mPage;

    public enum Page {
        activity, profile
    }

    private IActivitiesListPresenter mPresenter;

    public ShopRecordsAdapter(Context context, List<Record> datas, boolean isOpenLoadMore, Page mPage, IActivitiesListPresenter mPresenter) {
        super(context, datas, isOpenLoadMore);
        this.mPage = mPage;
        this.mPresenter = mPresenter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ordinary rows get a ShopRecordViewHolder inflated from getItemLayoutId, because convert
        // and the payload bind both cast the holder to that class. State and footer types go to
        // the superclass.
        return isCommonItemView(viewType) ? ShopRecordViewHolder.create(mContext, getItemLayoutId(viewType), parent) :
                super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full rebind. A non-empty one comes from updateLikeImage,
        // whose payload is the changed Record, so only the like count, its color and the like icon
        // are redrawn.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position);
        } else {
            ShopRecordViewHolder shopHolder = (ShopRecordViewHolder) holder;
            int viewType = shopHolder.getItemViewType();
            Record payloadData = (Record) payloads.get(0);
            // Activity cards take no partial update; they leave the switch unchanged.
            switch (viewType) {
                case VIEW_TYPE_RECORD:
                case VIEW_TYPE_RECORD_PHOTO:
                    shopHolder.setText(R.id.likes, mPresenter.getLikesText(payloadData), mPresenter.getLikesTextColor(payloadData));
                    shopHolder.setImage(R.id.like, mPresenter.likeImage(payloadData));
                    break;
            }
        }
    }

    @Override
    protected void convert(final ViewHolder viewholder, final Record data, final int viewType) {
        ShopRecordViewHolder holder = (ShopRecordViewHolder) viewholder;
        //region Record fields
        Optional<String> mShopCity =
                data.getShop().getCity();
        Optional<String> mShopDistrict =
                data.getShop().getDistrict();
        Optional<List<Photo>> mPhotos =
                data.getPhotos();
        Optional<Photo> mOwnerPhoto =
                data.getOwner().getPhoto();
        Optional<String> mNote =
                data.getNote();
        Optional<Integer> mStars =
                data.getStars();
        //endregion

        holder.setOnClickListener(R.id.like, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set on every bind, so a recycled holder always toggles the
                // record it currently shows.
                mPresenter.toggleLikeRecord(data, viewholder);
            }
        });

        //region set text
        holder.setText(R.id.likes, mPresenter.getLikesText(data), mPresenter.getLikesTextColor(data));
        holder.setImage(R.id.like, mPresenter.likeImage(data));

        switch (viewType) {
            case VIEW_TYPE_RECORD_PHOTO:
                //region Stars
                ImageView[] starArr = initialStars(holder);
                // Stars fill from the right. With 3 stars the loop runs i = 4, 3, 2 and shows
                // star3 to star5. With 0 or an absent value it does not run, and all five stay
                // cleared by initialStars.
                int stars = mStars.isPresent() ? mStars.get() : 0;
                for (int i = starArr.length - 1; i >= starArr.length - stars; i--) {
                    starArr[i].setImageDrawable(mPresenter.starImage());
                    starArr[i].setVisibility(View.VISIBLE);
                }
                //endregion
                //region photos
                if (mPhotos.isPresent() && mPhotos.get().size() != 0) {
                    holder.setPhotos(R.id.rec_photos_stack, mPhotos.get());
                } else {
                    holder.removeAllView();
                }
                //endregion
                break;
            case VIEW_TYPE_RECORD:

                break;
            default:
                // other cards only show the likes
                return;
        }
        // Only the two record types reach this point; activity cards returned above.
        switch (mPage) {
            case profile:
                holder.gone(R.id.rec_owner_name);
                holder.gone(R.id.rec_owner_profile);

                // On the profile page the menu is hidden wherever the presenter's isMe is true.
                if (mPresenter.isMe(data.getOwner())) {
                    holder.gone(R.id.rec_menu);
                } else {
                    holder.showVisible(R.id.rec_menu);
                }
                break;
            case activity:
                holder.gone(R.id.rec_menu);
                break;
        }

        if (data.getShop().getBranch().isPresent()) {
            // In "%1s (%2s)" the digits are minimum widths, not argument indexes, so the arguments
            // are taken in order: name Cafe with branch East gives Cafe (East).
            String shopNameBranch = String.format("%1s (%2s)", data.getShop().getName(), data.getShop().getBranch().get());
            holder.setText(R.id.rec_shop_name, shopNameBranch);
        } else {
            holder.setText(R.id.rec_shop_name, data.getShop().getName());
        }
        // Absent city, district and note become empty strings, so a recycled card does not keep
        // the previous record's text.
        holder.setText(R.id.rec_shop_city, mShopCity.isPresent() ? mShopCity.get() : "", null);
        holder.setText(R.id.rec_shop_district, mShopDistrict.isPresent() ? mShopDistrict.get() : "", null);
        holder.setText(R.id.rec_owner_name, data.getOwner().getName(), null);
        holder.setText(R.id.rec_visited_at, DateUtils.getDateTime(data.getVisitedAt()), null);
        holder.setText(R.id.rec_note_text, mNote.isPresent() ? mNote.get() : "", null);
        //endregion
        //region ownerPhoto

        if (mOwnerPhoto.isPresent()) {
            Glide.with(mContext).load(mOwnerPhoto.get().getUrl()).into((ImageView) holder.getView(R.id.rec_owner_profile));
        } else {
            // Clearing the Glide request and the drawable keeps a recycled card from showing the
            // previous owner's photo when this owner has none.
            Glide.clear((ImageView) holder.getView(R.id.rec_owner_profile));
            ((ImageView) holder.getView(R.id.rec_owner_profile)).setImageDrawable(null);
        }
        //endregion
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // Every type except the activity card, including both record types, uses the record card
        // layout.
        return (viewType == VIEW_TYPE_ACTIVITY) ? R.layout.activity_activity_card : R.layout.activity_record_card;
    }

    @Override
    protected int getViewType(int position, Record data) {
        int viewType;
        switch (data.getMode()) {
            case UNEDITED:
                viewType = VIEW_TYPE_ACTIVITY;
                break;
            case EDITED:
                // An EDITED record gets the plain record card only when it has no photos.
                // Otherwise it falls through to the photo card, as every mode except UNEDITED
                // does.
                if (!data.getPhotos().isPresent()) {
                    viewType = VIEW_TYPE_RECORD;
                    break;
                }
                // falls through to the photo card
            default:
                viewType = VIEW_TYPE_RECORD_PHOTO;
                break;
        }
        return viewType;
    }

    /**
     * Clears all five star drawables so a recycled card starts with no filled stars. Returns them
     * in layout order, star1 to star5, for the fill loop in convert.
     */
    private ImageView[] initialStars(ViewHolder holder) {
        LinearLayout starLn = (LinearLayout) holder.getView(R.id.stars_layout);
        ImageView star1 = (ImageView) starLn.findViewById(R.id.star1);
        ImageView star2 = (ImageView) starLn.findViewById(R.id.star2);
        ImageView star3 = (ImageView) starLn.findViewById(R.id.star3);
        ImageView star4 = (ImageView) starLn.findViewById(R.id.star4);
        ImageView star5 = (ImageView) starLn.findViewById(R.id.star5);
        ImageView[] starArr = new ImageView[]{star1, star2, star3, star4, star5};
        for (int i = 0; i < starArr.length; i++) {
            starArr[i].setImageDrawable(null);
        }
        return starArr;
    }

    /**
     * Removes the record with the given id. It notifies the removal, then a change over rows i to
     * the end so their bound positions refresh. When the list becomes empty, the footer's content
     * is removed and everything is redrawn so the item count and state rows are recomputed.
     */
    public void delete(int removeRecordId) {
        for (int i = 0; i < mData.size(); i++) {
            if (removeRecordId == mData.get(i).getId()) {
                mData.remove(mData.get(i));
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, mData.size() - i);
                if (mData.size() == 0) {
                    removeFooterView();
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Toggles the like state of the first record with this id. The count moves by one against the
     * current state before the state flips, so a liked record with 5 likes becomes unliked with 4.
     * The record is passed as payload, which sends the redraw to the partial branch of
     * onBindViewHolder.
     */
    public void updateLikeImage(int recordId) {
        for (int i = 0; i < mData.size(); i++) {
            if (recordId == mData.get(i).getId()) {
                Record data = mData.get(i);
                if (data.isLiked()) {
                    data.setLikes(data.getLikes() - 1);
                } else {
                    data.setLikes(data.getLikes() + 1);
                }
                data.setLiked(!data.isLiked());
                notifyItemChanged(i, mData.get(i));
                break;
            }
        }
    }
}
