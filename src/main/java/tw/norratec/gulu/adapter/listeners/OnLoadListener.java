package tw.norratec.gulu.adapter.listeners;

/**
 * Interface definition for a callback to be invoked when list should load
 * next page or reload.
 */
public interface OnLoadListener {
    /**
     * Called when list should load next page.
     */
    void onLoadMore(boolean isScroll);

    /**
     * Called when list should reload.
     */
    void onReload();
}
