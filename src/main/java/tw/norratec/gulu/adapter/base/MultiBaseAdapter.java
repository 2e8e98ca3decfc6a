package tw.norratec.gulu.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tw.norratec.gulu.adapter.listeners.OnItemChildClickListener;
import tw.norratec.gulu.adapter.listeners.OnMultiItemClickListeners;
import tw.norratec.gulu.viewholder.ViewHolder;

/**
 * Adapter with several row layouts. Subclasses map each data item to a view type in getViewType,
 * give the layout per view type and fill a row in convert.
 */
public abstract class MultiBaseAdapter<T> extends BaseAdapter<T> {

    protected OnMultiItemClickListeners<T> mItemClickListener;
    /**
     * Child click listeners keyed by the child view id.
     */
    private SparseArray<OnItemChildClickListener<T>> mItemChildClickListeners = new SparseArray<>();

    public MultiBaseAdapter(Context context, List<T> datas, boolean isOpenLoadMore) {
        super(context, datas, isOpenLoadMore);
    }

    protected abstract void convert(ViewHolder holder, T data, int viewType);

    protected abstract int getItemLayoutId(int viewType);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isCommonItemView(viewType)) {
            return ViewHolder.create(mContext, getItemLayoutId(viewType), parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * position is the index into mData; subclasses with extra rows pass the converted index.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (isCommonItemView(viewType)) {
            bindCommonItem(holder, position, viewType);
        }
    }

    /**
     * Fills the row of mData.get(position) and hooks up the item and child click listeners. The
     * listeners report the data, position and view type of this bind.
     */
    private void bindCommonItem(RecyclerView.ViewHolder holder, final int position, final int viewType) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final T data = mData.get(position);
        convert(viewHolder, data, viewType);

        if (mItemClickListener != null) {
            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v, data, position, viewType);
                }
            });
        }

        for (int i = 0; i < mItemChildClickListeners.size(); i++) {
            View childView = viewHolder.getView(mItemChildClickListeners.keyAt(i));
            // Layouts without this child id are skipped.
            if (childView == null) {
                continue;
            }
            final OnItemChildClickListener<T> listener = mItemChildClickListeners.valueAt(i);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemChildClick(v, data, position);
                }
            });
        }
    }

    public void setOnMultiItemClickListener(OnMultiItemClickListeners<T> itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setOnItemChildClickListener(int viewId, OnItemChildClickListener<T> itemChildClickListener) {
        mItemChildClickListeners.put(viewId, itemChildClickListener);
    }
}
