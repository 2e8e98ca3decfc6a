/*
 * Feeds a grid of favourite categories: each cell inflates grid_fave_category_item once and then
 * only has its name text reset. The list passed in is stored by reference, so later changes to it
 * show after a data-set change notification.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.model.Category;

/**
 * Grid cells for the profile form's favourite food categories: one chip with the category name
 * each.
 */
public class GridFaveCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<Category> mCategories;

    public GridFaveCategoryAdapter(Context context, List<Category> categories) {
        mContext = context;
        // Count, item and id all read this list at call time.
        mCategories = categories;
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Category getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the category ids rather than positions.
        return mCategories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are, so every bind must set the name.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_fave_category_item, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.fave_category_name);
        nameText.setText(getItem(position).getName());
        return convertView;
    }
}
