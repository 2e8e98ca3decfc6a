/*
 * Adds a user page to IBaseUserView: profile refresh, a follow button by status, progress and
 * follow errors, not found, and visibility.
 */
package tw.norratec.gulu.contract.view;

import tw.norratec.gulu.contract.view.base.IBaseUserView;
import tw.norratec.gulu.model.User;

public interface IUserView extends IBaseUserView {
    void updateProfileView(User user);

    void updateFollowButton(User.Status status);

    void showProgressDialog(String message);

    void showFollowErrorDialog(String message);

    void showUserIsNotFound(String errorMessage);

    void ableToSee(boolean ableToSee);
}
