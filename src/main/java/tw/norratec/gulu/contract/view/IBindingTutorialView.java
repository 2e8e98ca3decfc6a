/*
 * Contract for a binding tutorial screen. Each button has its own show and hide method: opening
 * and binding LINE, Facebook messaging and binding, and the two Instagram buttons. A progress
 * dialog and success and error messages come with a title and text.
 */
package tw.norratec.gulu.contract.view;

public interface IBindingTutorialView {
    void showLineOpenButton();

    void showLineBindingButton();

    void showProgressDialog(String message);

    void showFbMessageButton();

    void showSuccess(String title, String message);

    void showError(String title, String message);

    void showFbBindingButton();

    void showIgButton();

    void showIgBindingButton();

    void hideLineBindingButton();

    void hideFbMessageButton();

    void hideLineOpenButton();

    void hideFbBindingButton();

    void hideIgButton();

    void hideIgBindingButton();
}
