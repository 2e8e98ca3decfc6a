/*
 * Login screen contract: go to the main or profile-detail screen, or show progress and errors.
 */
package tw.norratec.gulu.contract.view;

public interface ILoginView {
    void showMainActivity();

    void showProfileDetail(boolean isUpdating);

    void showErrorDialog(String message);

    void showProgressDialog(String message);
}
