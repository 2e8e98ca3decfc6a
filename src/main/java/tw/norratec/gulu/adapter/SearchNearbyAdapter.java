/*
 * Lays out one RecyclerView list in four bands: section headers, rows of recent searches held by
 * SearchNearbyPresenter, nearby results held in mData, and a final footer slot. Headers live in a
 * SparseArray keyed by their position in the full list; sectionedPositionToPosition removes the
 * headers before a position, and historySearchPositionToPosition also removes the shown history
 * rows to give an index into mData. getItemViewType picks each position's band in the order
 * header, footer, empty history, history area, then result. onBindViewHolder binds by that type,
 * reading history rows from the presenter and handing result positions to the base adapter after
 * conversion.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.MultiBaseAdapter;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.presenter.SearchNearbyPresenter;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.LogUtils;
import tw.norratec.gulu.viewholder.ViewHolder;

public class SearchNearbyAdapter extends MultiBaseAdapter<Object> {
    /**
     * Type codes: 0 header, 1 more-history row, 2 empty-history row, 3 user and 4 shop; each value
     * differs so getItemLayoutId can tell them apart.
     */
    public static final int USER_TYPE = 3;
    public static final int SHOP_TYPE = 4;

    /**
     * The more-history click passes this type to the item click listener, so a listener can
     * compare against it.
     */
    public static final int MORE_HISTORY = 1;
    private static final int EMPTY_HISTORY = 2;

    private static final String TAG = LogUtils.makeLogTag(SearchNearbyAdapter.class);

    private static final int SECTION_TYPE = 0;

    /**
     * Keyed by sectioned position, the index in the full list including headers; setSections fills
     * it in ascending key order.
     */
    private SparseArray<Section> mSections = new SparseArray<>();
    private SearchNearbyPresenter mPresenter;

    public SearchNearbyAdapter(Context context, SearchNearbyPresenter presenter, Section[] sections) {
        // No data list is given here and load-more is on; setLoadMoreData appends results to
        // mData.
        super(context, null, true);
        mPresenter = presenter;
        setSections(sections);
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
                    Glide.with(holder.getConvertView().getContext())
                            .load(R.drawable.empty_photos)
                            .into(((ImageView) holder.getView(R.id.shop_photo)));
                }
                break;
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // -1 marks a type with no layout, the value getViewType gives for objects that are neither
        // User nor Shop.
        int layoutId = -1;
        switch (viewType) {
            case SECTION_TYPE:
                layoutId = R.layout.section_item;
                break;
            case EMPTY_HISTORY:
                layoutId = R.layout.search_history_empty_item;
                break;
            case MORE_HISTORY:
                layoutId = R.layout.search_history_more_item;
                break;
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

    @Override
    public int getItemViewType(int position) {
        final int type;
        // Headers are checked first, so a header slot is never typed as a footer or data row.
        if (isSectionHeaderPosition(position)) {
            type = SECTION_TYPE;
        } else {
            // The last position is the footer slot that getItemCount counts.
            if (position >= getItemCount() - 1 || (position >= getItemCount() - 1 && mData.size() == 0)) {
                // load-more footer type
                type = 100002;
            } else {
                // With no history, the first non-header row is the empty-history placeholder; with
                // a header at 0, position 1 maps to 0 and gets this type.
                if(mPresenter.isEmptyHistory() && sectionedPositionToPosition(position) == 0) {
                    type = EMPTY_HISTORY;
                } else if (mPresenter.isHistoryArea(position)) {
                    // The more row sits at the sectioned position equal to the showing size: with
                    // one header at 0 and a showing size of 3, that is position 3, which would
                    // otherwise map to history index 2.
                    if(mPresenter.hasMoreHistory() && position == mPresenter.getHistorySearchShowingSize()) {
                        type = MORE_HISTORY;
                    } else {
                        type = getViewType(position, mPresenter.getHistorySearches().get(sectionedPositionToPosition(position)));
                    }
                } else {
                    // Result rows are typed by the base adapter at their mData index, found by
                    // removing headers and shown history rows.
                    type = super.getItemViewType(historySearchPositionToPosition(position));
                }
            }
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final int type = viewHolder.getItemViewType();
        // Types that isCommonItemView rejects get no binding here.
        if (isCommonItemView(type)) {
            switch (type) {
                case EMPTY_HISTORY:
                    viewHolder.setText(R.id.history_empty_text, mPresenter.getHistoryEmptyText());
                    break;
                case MORE_HISTORY:
                    viewHolder.setText(R.id.history_more_text, mPresenter.getHistoryMoreText());
                    // The click reports null data with this row's position and the MORE_HISTORY
                    // type.
                    viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mItemClickListener.onItemClick(v, null, position, type);
                        }
                    });
                    break;
                case SECTION_TYPE:
                    // Header rows are looked up by their sectioned position.
                    viewHolder.setText(R.id.section_text, mSections.get(position).getTitle());
                    break;
                default:
                    if (mPresenter.isHistoryArea(position)) {
                        convert(viewHolder, mPresenter.getHistorySearches().get(sectionedPositionToPosition(position)), type);
                        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The data is read again at click time from the presenter's
                                // history list, using the position captured at binding.
                                Object data = mPresenter.getHistorySearches().get(sectionedPositionToPosition(position));
                                mItemClickListener.onItemClick(v, data, position, type);
                            }
                        });
                    } else {
                        // Result rows are bound by the base adapter at their mData index.
                        super.onBindViewHolder(holder, historySearchPositionToPosition(position));
                    }
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // The count is results plus headers plus shown history rows, plus one last slot, which
        // getItemViewType treats as the footer. For example, 2 headers, 3 history rows and no
        // results give 6.
        count += mData.size() + mSections.size() + mPresenter.getHistorySearchShowingSize() + 1;
        return count;
    }

    @Override
    public void setLoadMoreData(List<Object> datas) {
        // The new rows go in before the footer slot, which getItemCount counts last.
        int position = getItemCount() - 1;
        mData.addAll(datas);
        // Example: with a count of 6 and four new rows, the rows are inserted at positions 5 to 8
        // and the footer moves to 9.
        notifyItemRangeInserted(position, datas.size());
    }

    /**
     * A header that appears before the row at firstPosition in the list without headers;
     * setSections sets sectionedPosition to its index in the full list.
     */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    public void setSections(Section[] sections) {
        mSections.clear();
        // Sorts the caller's array in place by firstPosition, so headers are placed in list order
        // whatever order they were passed in.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.firstPosition == o1.firstPosition)
                        ? 0
                        : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
            }
        });
        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            // Each header moves down by the number of headers before it: firstPositions 0 and 3
            // become sectioned positions 0 and 4, and equal firstPositions get consecutive slots.
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }
        // Every position after a header shifts, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    private int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            // -1 means a header, which has no index in the list without headers.
            return -1;
        }
        int offset = 0;
        // SparseArray keeps its keys sorted, so the loop counts the headers at or before the
        // position and stops at the first later one; with headers at 0 and 4, position 5 gives 3
        // and position 2 gives 1.
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    private int historySearchPositionToPosition(int sectionedPosition) {
        // Example: headers at 0 and 4 with 3 shown history rows map position 5 to 3, minus 3,
        // which is result 0.
        return sectionedPositionToPosition(sectionedPosition) - mPresenter.getHistorySearchShowingSize();
    }

    private boolean isSectionHeaderPosition(int position) {
        // SparseArray.get returns null for a key that holds no header.
        return mSections.get(position) != null;
    }
}
