package tw.norratec.gulu.adapter.listeners;

import tw.norratec.gulu.viewholder.ViewHolder;

/**
 * Interface to handle click action for item of adapter.
 */
public interface OnItemClickListener<T> {

        /**
         * Callback when item of adapter has been clicked.
         *
         * @param holder   The holder of clicked item.
         * @param data     The data of item.
         * @param position The position of item in the adapter.
         */
        void onItemClick(ViewHolder holder, T data, int position);
}
