/*
 * Callbacks a profile screen receives for a user's name, photos, follow counts, intro and loading
 * state; values that may be absent arrive as Guava Optional.
 */
package tw.norratec.gulu.contract.view.base;

import com.google.common.base.Optional;

public interface IBaseUserView {

    void showUserName(String userName);

    void showOwnerPhoto(String photoPath);

    void showFollowingCount(int number);

    void showFollowersCount(int number);

    void showProfilePhoto(Optional<String> path);

    void showUserIntro(Optional<String> path);

    void showLoadingView();

    void showLoadFailed();
}
