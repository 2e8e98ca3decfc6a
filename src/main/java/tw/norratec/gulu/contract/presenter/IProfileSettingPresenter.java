/*
 * Base presenter for the notification and public-profile toggles, plus a new-notification icon
 * check.
 */
package tw.norratec.gulu.contract.presenter;

public interface IProfileSettingPresenter extends IBasePresenter {
    void switchNotification(boolean checked);

    void selectedNotification();

    void switchPublic(boolean checked);

    void checkNewNotificationIcon();
}
