/*
 * Lists a shop's limit times, one row per LimitTime, with convert writing its weekday and limit
 * time into the shop_limit_time_item layout.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.CommonBaseAdapter;
import tw.norratec.gulu.model.LimitTime;
import tw.norratec.gulu.viewholder.ViewHolder;

public class ShopInfoLimitTimesAdapter extends CommonBaseAdapter<LimitTime> {
    public ShopInfoLimitTimesAdapter(Context context, List<LimitTime> datas, boolean isOpenLoadMore) {
        super(context, datas, isOpenLoadMore);
    }

    @Override
    protected void convert(ViewHolder holder, LimitTime data) {
        holder.setText(R.id.weekday, data.getWeekday());
        // The limit time is turned into text with String.valueOf before it is set.
        holder.setText(R.id.limit_time, String.valueOf(data.getLimitTime()));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.shop_limit_time_item;
    }
}
