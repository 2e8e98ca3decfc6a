/*
 * Form contract for editing a profile. Avatar, name, id, intro, birthday, gender and favourite
 * categories are entered field by field, with length checks for name, id and intro, and sent ends
 * the form. The name and id titles are returned as styled text.
 */
package tw.norratec.gulu.contract.presenter;

import android.net.Uri;
import android.text.SpannableStringBuilder;

import java.util.List;

import tw.norratec.gulu.model.Category;

public interface IProfileDetailPresenter extends IBasePresenter {
    void enterProfileAvatar(Uri uri);

    void enterName(String name);

    void enterId(String id);

    void handleIntroCount(int length);

    void enterIntro(String intro);

    void enterBirthday(long birthday);

    void enterGender(int position);

    void enterFaveCategory(List<Category> categories);

    void sent();

    void validateNameText(int length);

    void validateIdText(int length);

    List<Category> getFaveCategory();

    SpannableStringBuilder getNameTitle();

    SpannableStringBuilder getIdTitle();
}
