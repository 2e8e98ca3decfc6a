/*
 * Facebook login plus activity-result forwarding; not a base presenter.
 */
package tw.norratec.gulu.contract.presenter;

import android.content.Intent;

public interface ILoginPresenter {
    void loginWithFacebook();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
