/*
 * Settings screen contract for notification and public switches, a notification icon, the app
 * version and a notification-settings mismatch flag.
 */
package tw.norratec.gulu.contract.view;

import android.graphics.drawable.Drawable;

public interface IProfileSettingView {

    void updateNotificationSwitch(final boolean isChecked);

    void updatePublicSwitch(final boolean isPublic);

    /**
     * The caller supplies the icon as a ready Drawable.
     */
    void updateNotificationIcon(Drawable drawable);

    void showNotifications();

    void showCurrentVersion(String versionName);

    void notMatchWithSettingNotification(boolean show);
}
