/*
 * Base presenter plus activity-result forwarding and Facebook and Instagram binding.
 */
package tw.norratec.gulu.contract.presenter;

import android.content.Intent;

public interface IBindingTutorialPresenter extends IBasePresenter {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void bindFb();

    void bindIg(String account);
}
