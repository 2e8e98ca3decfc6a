package tw.norratec.gulu.adapter.listeners;

/**
 * Interface definition for manual load list
 * todo: put together with onLoadListener？
 */

public interface OnManualLoadListener {
    /**
     * Called when the list should load its next page on request.
     */
    void manualLoadMore();
}
