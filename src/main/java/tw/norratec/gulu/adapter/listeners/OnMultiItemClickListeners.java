package tw.norratec.gulu.adapter.listeners;

import android.view.View;

/**
 * Interface to handle click action for item of adapter.
 */
public interface OnMultiItemClickListeners<T> {

    /**
     * Callback when item view of item has been clicked.
     *
     * @param view     The child view which has been clicked.
     * @param data     The item of recyclerView.
     * @param setType  Set type for position.
     * @param position The position of item in the adapter.
     */
    void onItemClick(View view, T data, int setType, int position);

}
