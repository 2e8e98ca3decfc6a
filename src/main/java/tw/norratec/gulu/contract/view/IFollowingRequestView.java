/*
 * A user list built on IBaseListView over a List of User. It also opens a user by id, redraws one
 * user's status, and shows progress and error dialogs.
 */
package tw.norratec.gulu.contract.view;

import java.util.List;

import tw.norratec.gulu.contract.view.base.IBaseListView;
import tw.norratec.gulu.model.User;

public interface IFollowingRequestView extends IBaseListView<List<User>> {
    void showUser(String userId);

    void updateUserStatus(User user);

    void showProgressDialog(String message);

    void showErrorDialog(String message);
}
