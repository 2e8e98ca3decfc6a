/*
 * Contract for binding Facebook or Instagram accounts, with its own lifecycle methods and
 * activity-result forwarding; it does not extend the base presenter.
 */
package tw.norratec.gulu.contract.presenter;

import android.content.Intent;

public interface IBindSocialAccountPresenter {
    void start();

    void update();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void performBindFacebook();

    void performBindInstagram(String accountName);

    void destroy();

    boolean isViewPresent();
}
