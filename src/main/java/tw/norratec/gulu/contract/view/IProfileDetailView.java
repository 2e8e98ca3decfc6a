/*
 * Contract for a profile detail form. It moves from an initial progress state to the form layout
 * or an error message. Each profile field is filled through its own method: name, gender,
 * birthday, intro, id, avatar and favourite categories. It also toggles the buttons' clickability
 * and shows success, error, unprocessable and progress dialogs.
 */
package tw.norratec.gulu.contract.view;

import java.util.List;

import tw.norratec.gulu.model.Category;

public interface IProfileDetailView {
    void showInitialProgress();

    void showProfileDetailLayout();

    void showError(final String message);

    void showButtonClickable(boolean clickable);

    void updateSuccessDialog(String title, String message);

    void updateErrorDialog(String title, String message);

    void showName(final String name);

    /**
     * Gender comes both as display text and as an int value.
     */
    void showGender(final String genderText, final int genderValue);

    /**
     * The birthday text comes with a separate age.
     */
    void showBirthday(final String birthday, final int age);

    void showIntro(final String intro);

    void showId(final String id);

    void showAvatar(final String avatarUrl);

    void showFaveCategory(final List<Category> categoryList);

    void updateIntroCount(final int count);

    /**
     * Name, intro and id errors each pair a message with a boolean error flag.
     */
    void showNameError(final String message, boolean error);

    void showIntroTextError(final String message, boolean error);

    void showIdError(final String message, boolean error);

    void showUnprocessableError(String title, String message);

    void showProgressDialog(String message);
}
