/*
 * A notification list built on IBaseListView over GuluNotification, with a following-request
 * counter. Navigation targets are a user profile, shop info, a shop record, pending shop info, the
 * following-request screen, or a web page given by URL.
 */
package tw.norratec.gulu.contract.view;

import java.util.List;

import tw.norratec.gulu.contract.view.base.IBaseListView;
import tw.norratec.gulu.model.GuluNotification;

public interface INotificationView extends IBaseListView<List<GuluNotification>> {
    void showFollowingRequestCount(int count);

    void popToUserProfileFragment(String userId);

    void popToShopInfoFragment(String shopId);

    void popToShopRecordFragment(String recordId);

    void popToPendingShopInfoFragment(String shopId);

    void popToFollowingRequestFragment();

    void popWebsite(String url);
}
