/*
 * Lists categories for a favourites filter, with a check mark on each category held in a
 * SparseArray keyed by category id. Setting the array redraws the list, so several categories can
 * be marked at once.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.util.SparseArray;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.CommonBaseAdapter;
import tw.norratec.gulu.model.Category;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.viewholder.ViewHolder;

/**
 * <p/>
 * Class FaveCategoryAdapter
 */
public class FaveCategoryAdapter extends CommonBaseAdapter<Category> {

    /**
     * Must be set before the first bind, because convert calls get on it without a null check.
     */
    private SparseArray<Category> mSelectedCategories;

    public FaveCategoryAdapter(Context context, List<Category> data, boolean isOpenLoadMore) {
        super(context, data, isOpenLoadMore);
    }

    public void setMapSelectedCategories(SparseArray<Category> categories) {
        mSelectedCategories = categories;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewHolder holder, Category data) {
        holder.setText(R.id.filter_title_text, data.getName());

        // A non-null entry at the category id counts as selected. A recycled row without one has
        // its mark hidden.
        if (mSelectedCategories.get(data.getId()) != null) {
            holder.showVisible(R.id.filter_selected_symbol);
            holder.setImage(R.id.filter_selected_symbol,
                    ResourcesService.getInstance(holder.getConvertView().getContext()).getDrawable(R.drawable.ic_correct));
        } else {
            holder.gone(R.id.filter_selected_symbol);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.filter_category_item;
    }
}
