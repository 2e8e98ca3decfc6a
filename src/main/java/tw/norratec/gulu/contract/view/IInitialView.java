/*
 * Contract for the startup screen. It can offer a reload button or a required-update message, and
 * send the user to the main, login, profile-detail or tutorial screen.
 */
package tw.norratec.gulu.contract.view;

import tw.norratec.gulu.util.UiUtils;

public interface IInitialView {
    void showReloadButton(String message);

    void showUpdateNecessary(String message);

    void showMainActivity();

    void showLoginActivity();

    void showProfileDetail(boolean isInTutorial);

    void showProgress();

    /**
     * Update and announcement dialogs take a dismiss listener, so the caller learns when the
     * dialog closes and can pick the next step.
     */
    void showUpdateAppDialog(String title, String message, UiUtils.OnDialogDismissListener listener);

    void showTutorial();

    void showAnnouncementDialog(String title, String message, String confirmButtonText, UiUtils.OnDialogDismissListener listener);
}
