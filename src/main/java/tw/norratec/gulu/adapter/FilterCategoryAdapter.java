/*
 * Lists categories for a single-choice filter. It shows a check mark only on the row whose id
 * equals the selected id, and redraws the whole list when that id changes.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.CommonBaseAdapter;
import tw.norratec.gulu.model.Category;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.viewholder.ViewHolder;

/**
 * <p/>
 * Class FilterCategoryAdapter
 */
public class FilterCategoryAdapter extends CommonBaseAdapter<Category> {

    /**
     * Starts at the int default 0 until setSelectedCategoryId is called, so a category whose id is
     * 0 shows as selected from the start.
     */
    private int mSelectCategoryId;

    public FilterCategoryAdapter(Context context, List<Category> datas, boolean isOpenLoadMore) {
        super(context, datas, isOpenLoadMore);
    }

    public void setSelectedCategoryId(int id) {
        mSelectCategoryId = id;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewHolder holder, Category data) {
        // The mark is shown or hidden on every bind, so recycled rows never keep a stale mark.
        if (data.getId() == mSelectCategoryId) {
            holder.showVisible(R.id.filter_selected_symbol);
            holder.setImage(R.id.filter_selected_symbol,
                    ResourcesService.getInstance(holder.getConvertView().getContext()).getDrawable(R.drawable.ic_correct));
        } else {
            holder.gone(R.id.filter_selected_symbol);
        }
        holder.setText(R.id.filter_title_text, data.getName());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.filter_category_item;
    }

}
