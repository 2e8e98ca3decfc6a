/*
 * List presenter over users of one UsersPresenter.UserType, with per-user status updates.
 */
package tw.norratec.gulu.contract.presenter;

import tw.norratec.gulu.model.User;
import tw.norratec.gulu.presenter.UsersPresenter;

public interface IUsersPresenter extends IListPresenter {
    UsersPresenter.UserType getType();

    void updateStatus(User user);
}
