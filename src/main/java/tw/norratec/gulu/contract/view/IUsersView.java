/*
 * A user list over IBaseListView that redraws one user's follow button and shows progress and
 * follow-error dialogs.
 */
package tw.norratec.gulu.contract.view;

import java.util.List;

import tw.norratec.gulu.contract.view.base.IBaseListView;
import tw.norratec.gulu.model.User;

public interface IUsersView extends IBaseListView<List<User>> {
    void notifyFollowButtonSetChanged(User user);

    void showProgressDialog(String message);

    void showFollowErrorDialog(String errorMessage);
}
