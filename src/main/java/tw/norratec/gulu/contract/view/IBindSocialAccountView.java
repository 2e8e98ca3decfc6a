/*
 * Contract for a screen that links social accounts. It reports a finished binding with its
 * account, shows progress and error dialogs, and refreshes Facebook, LINE and Instagram binding
 * status separately.
 */
package tw.norratec.gulu.contract.view;

import tw.norratec.gulu.model.User;

public interface IBindSocialAccountView {
    void bindSuccess(User.SocialAccount account);

    void showProgressDialog(String message);

    void showErrorDialog(String title, String message);

    void updateFacebookStatus(User.BindingStatus accountStatus);

    void updateLineStatus(User.BindingStatus bindingStatus);

    void updateInstagramStatus(User.BindingStatus accountStatus);
}
