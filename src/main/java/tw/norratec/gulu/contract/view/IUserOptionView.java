/*
 * A generic list view that adds a forbidden state with a message.
 */
package tw.norratec.gulu.contract.view;

import tw.norratec.gulu.contract.view.base.IBaseListView;

public interface IUserOptionView<T> extends IBaseListView<T> {
    void showForbiddenView(String errorMessage);
}
