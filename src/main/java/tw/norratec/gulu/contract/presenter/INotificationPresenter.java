/*
 * List presenter for notifications: open one, open follow requests, delete one by position, or
 * call deleteNotifications.
 */
package tw.norratec.gulu.contract.presenter;

import tw.norratec.gulu.model.GuluNotification;

public interface INotificationPresenter extends IListPresenter {
    void selectNotification(GuluNotification notification);

    void selectFollowingRequest();

    void deleteNotification(int position);

    void deleteNotifications();
}
