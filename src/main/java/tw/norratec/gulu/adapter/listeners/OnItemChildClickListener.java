package tw.norratec.gulu.adapter.listeners;

import android.view.View;

/**
 * Interface to handle click action for child view of item.
 */
public interface OnItemChildClickListener<T> {

    /**
     * Callback when child view of item has been clicked.
     *
     * @param view     The child view which has been clicked.
     * @param data     	The item of recyclerView.
     * @param position The position of item in the adapter.
     */
    void onItemChildClick(View view, T data, int position);
}
