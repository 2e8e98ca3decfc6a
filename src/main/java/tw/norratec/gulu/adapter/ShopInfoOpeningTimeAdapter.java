/*
 * Lists a shop's opening hours as rows of three kinds built from OpeningTime items: weekday
 * headings, opening-time lines and notes. getViewType picks the kind from which field is present,
 * getItemLayoutId picks the layout, and convert writes the matching text.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.MultiBaseAdapter;
import tw.norratec.gulu.model.OpeningTime;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.viewholder.ViewHolder;

public class ShopInfoOpeningTimeAdapter extends MultiBaseAdapter<OpeningTime> {
    /**
     * Weekday and note rows share one layout; opening-time rows use their own.
     */
    private static final int WEEK_DAY = 0;
    private static final int OPENING_TIME = 1;
    private static final int NOTE = 2;

    public ShopInfoOpeningTimeAdapter(Context context, List<OpeningTime> datas, boolean isOpenLoadMore) {
        super(context, datas, isOpenLoadMore);
    }

    @Override
    protected void convert(ViewHolder holder, OpeningTime data, int viewType) {
        switch (viewType) {
            case WEEK_DAY:
                holder.setText(R.id.weekday, data.getWeekday());
                break;
            case OPENING_TIME:
                holder.setText(R.id.time, data.getOpeningTime());
                break;
            case NOTE:
                // A note is written into the weekday text view because notes use the weekday
                // layout.
                holder.setText(R.id.weekday, data.getNote(ResourcesService.getInstance(mContext)));
                break;
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        int layoutId;
        switch (viewType) {
            case OPENING_TIME:
                layoutId = R.layout.shop_info_time_item;
                break;
            case WEEK_DAY:
            case NOTE:
            // Unknown types, including the -1 that getViewType returns when no field is set, fall
            // back to the weekday layout.
            default:
                layoutId = R.layout.shop_info_weekday_item;
                break;
        }
        return layoutId;
    }

    @Override
    protected int getViewType(int position, OpeningTime data) {
        int viewType = -1;
        // The first non-null field decides, in the order weekday, opening time, note; an item with
        // a weekday becomes a weekday row even if it also has a time.
        if (data.getWeekday() != null) {
            viewType = WEEK_DAY;
        } else if (data.getOpeningTime() != null) {
            viewType = OPENING_TIME;
        } else if (data.getNote(ResourcesService.getInstance(mContext)) != null) {
            viewType = NOTE;
        }
        return viewType;
    }
}
