/*
 * A generic RecyclerView adapter that keeps a backing list and adds state rows around it. When the
 * list is empty, getItemCount and getItemViewType together pick at most one state row: loading, no
 * data or load failed. The choice depends on which views are set and on the isRemoveLoadingView
 * and isRemoveEmptyView flags. When the list is not empty, load more is on and a load-more view is
 * set, one footer row at the end hosts a single RelativeLayout. Its one child is swapped between
 * the load-more, load-end and load-more-failed views. Pages are requested through OnLoadListener
 * by a scroll listener installed on attach; requests stop once a load-end view is set, until
 * setNewData clears it.
 */
package tw.norratec.gulu.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import tw.norratec.gulu.adapter.listeners.OnLoadListener;
import tw.norratec.gulu.adapter.listeners.OnManualLoadListener;
import tw.norratec.gulu.viewholder.Util;
import tw.norratec.gulu.viewholder.ViewHolder;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //数据类表
    protected List<T> mData;
    protected Context mContext;
    /**
     * Subclass view types must differ from these values, since isCommonItemView treats every other
     * value as a data row.
     */
    protected final static int TYPE_COMMON_VIEW = 100001;
    protected final static int TYPE_FOOTER_VIEW = 100002;
    protected final static int TYPE_LOADING_VIEW = 100003;
    protected final static int TYPE_LOADFAILED_VIEW = 100004;
    protected final static int TYPE_NODATA_VIEW = 100005;
    //加载更多回调接口
    private OnLoadListener mLoadListener;
    //是否自动加载更多
    private boolean isAutoLoadMore = true;
    //加载更多是否开启
    private boolean mOpenLoadMore;
    //从服务器加载最后一页的view
    private View mLoadEndView;
    //手动点击加载更多的view
    private View mLoadMoreView;
    //加载更多失败的view
    private View mLoadMoreFailedView;
    //刷新控制
    private boolean isRefresh;
    //移除空视图
    private boolean isRemoveEmptyView;
    //移除loading的view
    private boolean isRemoveLoadingView;
    //loading的view
    private View mLoadingView;
    //footView
    private RelativeLayout mFooterLayout;
    /**
     * Shown for an empty list once the loading view is removed, unless removeEmptyView or
     * setLoadFailedView has set isRemoveEmptyView.
     */
    private View mNoDataView;
    private View mLoadFailedView;

    /**
     * A null list is replaced by a new empty one. Otherwise the given list becomes the backing
     * list and is changed in place by the data methods, until showLoadingView replaces it.
     */
    public BaseAdapter(Context context, List<T> datas, boolean opemLoadMore) {
        this.mContext = context;
        //数据源非空判断
        this.mData = datas == null ? new ArrayList<T>() : datas;
        this.mOpenLoadMore = opemLoadMore;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only state and footer types are built here, and any other type yields null. Subclasses
        // therefore build data rows themselves and fall back to this method for the rest.
        ViewHolder viewHolder = null;
        switch (viewType) {
            //loading view
            case TYPE_LOADING_VIEW:
                viewHolder = ViewHolder.create(mLoadingView);
                break;
            //footer view
            case TYPE_FOOTER_VIEW:
                // The footer layout is created lazily and reused: every footer holder wraps the
                // same RelativeLayout, whose content addFooterView swaps.
                if (mFooterLayout == null) {
                    mFooterLayout = new RelativeLayout(mContext);
                }
                viewHolder = ViewHolder.create(mFooterLayout);
                break;
            case TYPE_NODATA_VIEW:
                viewHolder = ViewHolder.create(mNoDataView);
                break;
            case TYPE_LOADFAILED_VIEW:
                viewHolder = ViewHolder.create(mLoadFailedView);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // An empty list counts one state row only if a loading view was set and the row's type
        // has a view, otherwise zero rows. With 10 items, load more on and a load-more view set,
        // the count is 11.
        if (mData.isEmpty()) {
            return mLoadingView == null || isRemoveLoadingView && (mNoDataView == null || isRemoveEmptyView)
                    && mLoadFailedView == null ? mData.size() : 1;
        } else {
            return mLoadMoreView == null || !mOpenLoadMore ? mData.size() : mData.size() + getFootViewCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.i("baseAdapter", "getItemViewType = " + String.valueOf(position));

        // For an empty list the loading row is chosen while a loading view is set and not removed.
        // Next comes the no-data row, if its view is set, loading is removed and the empty view is
        // not. Otherwise the load-failed row is chosen. For example, setLoadFailedView sets both
        // flags, so the failed row is chosen even when a no-data view exists.
        if (mData.isEmpty()) {
            return mLoadingView != null && !isRemoveLoadingView ? TYPE_LOADING_VIEW : mNoDataView != null && isRemoveLoadingView && !isRemoveEmptyView ?
                    TYPE_NODATA_VIEW : TYPE_LOADFAILED_VIEW;
        }
        // The footer type needs a load-more view as well as load more being on. Otherwise the last
        // position is a data row passed to getViewType.
        return mLoadMoreView != null && isFooterView(position) ? TYPE_FOOTER_VIEW : getViewType(position, mData.get(position));
    }

    /**
     * 获取view type
     *
     * @param position
     * @return
     */
    protected abstract int getViewType(int position, T data);

    /**
     * An empty list returns null instead of being indexed; other positions must lie inside the
     * list.
     */
    public T getItem(int position) {
        if (mData.isEmpty()) {
            return null;
        }
        return mData.get(position);
    }

    /**
     * 当前item是否为脚步view
     *
     * @param position
     * @return
     */
    private boolean isFooterView(int position) {
        // True for the last position whenever load more is on, whatever that row holds.
        // getItemViewType and the span lookup also require a load-more view.
        return mOpenLoadMore && position >= getItemCount() - 1;
    }

    protected boolean isCommonItemView(int viewType) {
        return viewType != TYPE_LOADING_VIEW && viewType != TYPE_FOOTER_VIEW && viewType != TYPE_NODATA_VIEW && viewType != TYPE_LOADFAILED_VIEW;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // In a staggered grid the row at the footer position spans every column.
        if (isFooterView(holder.getLayoutPosition())) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a grid, the footer and any state row of an empty list span the full width; data rows
        // take one span each.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (isFooterView(position) && mLoadMoreView != null) ? gridManager.getSpanCount() :
                            ((mNoDataView != null && isRemoveLoadingView && !isRemoveEmptyView && mData.size() == 0) ? gridManager.getSpanCount() :
                                    (!isRemoveLoadingView && mLoadingView != null && mData.size() == 0 ? gridManager.getSpanCount() : (mLoadFailedView != null && mData.size() == 0) ? gridManager.getSpanCount() : 1));
                }
            });
        }
        // The scroll listener is added only here, and only if an OnLoadListener is already set.
        // setOnLoadListener must therefore be called before the adapter is attached.
        startLoadMore(recyclerView, layoutManager);
    }


    /**
     * 开始加载更多
     *
     * @param recyclerView
     * @param layoutManager
     */
    private void startLoadMore(RecyclerView recyclerView, final RecyclerView.LayoutManager layoutManager) {
        if (mOpenLoadMore && mLoadListener != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Once auto mode is off, a page is requested when scrolling stops with the
                        // last row visible. With 11 rows and last visible position 10, 10 + 1
                        // equals 11, so loading starts.
                        if (!isAutoLoadMore) {
                            if (findLastVisibleItemPosition(layoutManager) + 1 == getItemCount()) {
                                //静止且最后一项可见时加载下一页
                                Log.i("samsam", "scroll load more");
                                scrollLoadMore();
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // This test compares the last visible position with the count itself. On the
                    // first scroll where they differ, auto mode is switched off for good, and only
                    // the idle check remains.
                    if (isAutoLoadMore && findLastVisibleItemPosition(layoutManager) == getItemCount()) {
                        //开始加载
                        scrollLoadMore();
                    } else if (isAutoLoadMore) {
                        isAutoLoadMore = false;
                    }
                }
            });
        }
    }

    private void scrollLoadMore() {
        // No request is made once a load-end view marks the last page. false marks a scroll-driven
        // load; the failed-view click passes true.
        if (mLoadEndView == null && mLoadListener != null) {
            mLoadListener.onLoadMore(false);
        }
    }

    private int findLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        // GridLayoutManager extends LinearLayoutManager, so grids use this branch too. Staggered
        // grids take the largest last position over all spans, and other managers give -1.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
            return Util.findMax(lastPositions);
        }
        return -1;
    }

    /**
     * 移除脚布
     */
    protected void removeFooterView() {
        // Only the footer's content is removed; the footer row itself stays.
        if (mFooterLayout != null) {
            mFooterLayout.removeAllViews();
        }
    }

    /**
     * 添加脚布
     */
    private void addFooterView(View footerView) {
        if (footerView != null) {
            if (mFooterLayout == null) {
                mFooterLayout = new RelativeLayout(mContext);
            }
            // Clearing first keeps one child at most, so each new load-more, load-end or failed
            // view replaces whatever was shown. A null view leaves the footer untouched.
            removeFooterView();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mFooterLayout.addView(footerView, params);
        }
    }

    /**
     * 设置加载更多的数据
     *
     * @param datas
     */
    public void setLoadMoreData(List<T> datas) {
        // New items go after the old ones: with 10 items and 5 more, positions 10 to 14 are
        // reported as inserted.
        int pos = mData.size();
        mData.addAll(datas);
        notifyItemRangeInserted(pos, datas.size());
    }

    /**
     * 设置全新的数据
     *
     * @param datas
     */
    public void setNewData(List<T> datas) {
        //刷新数据的时候 考虑到之前已经加载至最后一页的情况
        if (mLoadEndView != null) {
            // Dropping the load-end view lets scrollLoadMore request pages again after a refresh.
            mLoadEndView = null;
        }
        // The backing list is cleared and refilled in place rather than replaced.
        this.mData.clear();
        this.mData.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void cleanData() {
        // With the list empty, the adapter shows whichever state row getItemViewType selects, or
        // none if getItemCount gives zero.
        this.mData.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置加载更多失败的view
     *
     * @param loadMoreFailedViewId 加载更多失败view的资源id
     */
    public void setLoadMoreFailedView(int loadMoreFailedViewId) {
        setLoadMoreFailedView(Util.inflate(mContext, loadMoreFailedViewId));
    }

    /**
     * 设置加载更多失败的view
     *
     * @param loadMoreFailedView
     */
    public void setLoadMoreFailedView(View loadMoreFailedView) {
        if (loadMoreFailedView != null) {
            mLoadMoreFailedView = loadMoreFailedView;
            addFooterView(mLoadMoreFailedView);
            // Tapping the failed view puts the load-more view back in the footer and requests the
            // page again, passing true rather than the false used by scroll loading.
            mLoadMoreFailedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFooterView(mLoadMoreView);
                    if (mLoadListener != null) {
                        mLoadListener.onLoadMore(true);
                    }
                }
            });
        }
    }

    /**
     * 设置加载更多的view
     *
     * @param loadMoreViewId 加载更多view的资源id
     */
    public void setLoadMoreView(int loadMoreViewId) {
        setLoadMoreView(Util.inflate(mContext, loadMoreViewId));
    }

    private OnManualLoadListener mManualLoadListener;

    /**
     * 设置加载更多的view
     *
     * @param loadMoreView 加载更多的view
     */
    private void setLoadMoreView(View loadMoreView) {
        // Setting this view also enables the footer row in getItemCount and getItemViewType. The
        // view must be non-null, since a click listener is attached at once. A tap calls the
        // manual load listener, if one is set.
        this.mLoadMoreView = loadMoreView;
        addFooterView(loadMoreView);
        mLoadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mManualLoadListener != null) {
                    mManualLoadListener.manualLoadMore();
                }
            }
        });
        notifyDataSetChanged();
    }


    public void setLoadEndView(int loadEndViewId) {
        setLoadEndView(Util.inflate(mContext, loadEndViewId));
    }

    /**
     * 设置加载到最后一页的view
     *
     * @param loadEndView
     */
    private void setLoadEndView(View loadEndView) {
        // A non-null load-end view both appears in the footer and stops scroll loading in
        // scrollLoadMore until setNewData clears it.
        this.mLoadEndView = loadEndView;
        addFooterView(loadEndView);
        notifyDataSetChanged();
    }

    /**
     * 设置loading view
     *
     * @param loadingView
     */
    public void setLoadingView(View loadingView) {
        // No notify here; the loading row appears on the next refresh of an empty list.
        mLoadingView = loadingView;
    }

    /**
     * 设置无数据view
     *
     * @param noDataView
     */
    public void setNoDataView(View noDataView) {
        mNoDataView = noDataView;
    }

    /**
     * 设置加载失败view
     *
     * @param loadFailedView
     */
    public void setLoadFailedView(View loadFailedView) {
        mLoadFailedView = loadFailedView;
        // Setting both flags makes an empty list show this failed row instead of the loading or
        // no-data row. Tapping it calls onReload. The view must be non-null.
        isRemoveLoadingView = true;
        isRemoveEmptyView = true;
        mLoadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadListener != null) {
                    mLoadListener.onReload();
                }
            }
        });
        notifyDataSetChanged();
    }

    /**
     * 移除loading view
     */
    public void removeLoadingView() {
        // An empty list then shows the no-data row if one is set and not removed, otherwise the
        // failed row, or nothing if getItemCount gives zero.
        isRemoveLoadingView = true;
        notifyDataSetChanged();
    }

    /**
     * 移除空视图
     */
    public void removeEmptyView() {
        isRemoveEmptyView = true;
        notifyDataSetChanged();
    }

    /**
     * 显示loading view
     */
    public void showLoadingView() {
        isRemoveLoadingView = false;
        // A new empty list replaces the backing list, so the adapter stops sharing the list given
        // to the constructor. With the flag cleared, an empty list shows the loading row when a
        // loading view is set.
        mData = new ArrayList<T>();
        notifyDataSetChanged();
    }

    private int getFootViewCount() {
        // The footer counts only for a non-empty list, since an empty list shows a state row
        // instead.
        return mOpenLoadMore && !mData.isEmpty() ? 1 : 0;
    }

    /**
     * 设置加载更多监听
     *
     * @param loadListener
     */
    public void setOnLoadListener(OnLoadListener loadListener) {
        // Used by scroll loading, the failed-view click and the load-failed row's reload tap.
        this.mLoadListener = loadListener;
    }

    public void setOnManualLoadListener(OnManualLoadListener loadListener) {
        this.mManualLoadListener = loadListener;
    }
}
