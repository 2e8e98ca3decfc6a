/*
 * Single-layout RecyclerView adapter on top of BaseAdapter. getViewType marks every data row
 * TYPE_COMMON_VIEW. onCreateViewHolder inflates getItemLayoutId for those rows and hands any other
 * view type to BaseAdapter. onBindViewHolder binds only common rows: convert fills the row, then
 * the item listener and each registered child listener are attached. Because listeners are
 * attached at bind time, they should be set before rows are bound; rows already showing keep what
 * they had until rebound.
 */
package tw.norratec.gulu.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tw.norratec.gulu.adapter.listeners.OnItemChildClickListener;
import tw.norratec.gulu.adapter.listeners.OnItemClickListener;
import tw.norratec.gulu.viewholder.ViewHolder;

/**
 * Adapter whose data rows all share one layout. Subclasses give the layout and fill a row in
 * convert.
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter<T> {

    /**
     * When null, bindCommonItem attaches no row click handler.
     */
    private OnItemClickListener<T> mItemClickListener;
    /**
     * Child click listeners keyed by the child view id.
     */
    private SparseArray<OnItemChildClickListener<T>> mItemChildClickListeners = new SparseArray<>();

    public CommonBaseAdapter(Context context, List<T> datas, boolean isOpenLoadMore) {
        super(context, datas, isOpenLoadMore);
    }

    /**
     * Runs on every bind, recycled holders included, so it must set every view it uses.
     */
    protected abstract void convert(ViewHolder holder, T data);

    protected abstract int getItemLayoutId();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isCommonItemView(viewType)) {
            return ViewHolder.create(mContext, getItemLayoutId(), parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // Rows of other view types are left to BaseAdapter and get nothing here.
        if (isCommonItemView(viewType)) {
            bindCommonItem(holder, position);
        }
    }

    /**
     * Fills the row of mData.get(position) and hooks up the item and child click listeners. The
     * listeners report the data and position of this bind.
     */
    private void bindCommonItem(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The adapter position is used directly as the data index, so a common row at position 3
        // shows mData.get(3).
        final T data = mData.get(position);
        convert(viewHolder, data);

        if (mItemClickListener != null) {
            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(viewHolder, data, position);
                }
            });
        }

        // Each registered id is looked up in this row, so one row can carry several child
        // listeners.
        for (int i = 0; i < mItemChildClickListeners.size(); i++) {
            View childView = viewHolder.getView(mItemChildClickListeners.keyAt(i));
            // Layouts without this child id are skipped.
            if (childView == null) {
                continue;
            }
            // Copied into a final local per iteration so each handler calls the listener for its
            // own id.
            final OnItemChildClickListener<T> listener = mItemChildClickListeners.valueAt(i);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemChildClick(v, data, position);
                }
            });
        }
    }

    @Override
    protected int getViewType(int position, T data) {
        // Every data row shares one type, and so one layout and one recycled holder pool.
        return TYPE_COMMON_VIEW;
    }

    public void setOnItemClickListener(OnItemClickListener<T> itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setOnItemChildClickListener(int viewId, OnItemChildClickListener<T> itemChildClickListener) {
        // put replaces any earlier listener for the same id: registering twice for one id keeps
        // only the second.
        mItemChildClickListeners.put(viewId, itemChildClickListener);
    }
}
