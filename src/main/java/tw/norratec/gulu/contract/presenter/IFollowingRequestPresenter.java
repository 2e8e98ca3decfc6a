/*
 * List presenter for follow requests: open a user, accept, or deny.
 */
package tw.norratec.gulu.contract.presenter;

import tw.norratec.gulu.model.User;

public interface IFollowingRequestPresenter extends IListPresenter {
    void selectedUser(User user);

    void accept(User user);

    void deny(User user);
}
