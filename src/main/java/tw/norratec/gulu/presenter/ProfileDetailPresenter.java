/*
 * Loads the signed-in user's profile, lets the view edit it field by field, and sends the changes
 * back. start and reloadData fetch the user, and GetMeCallBack hands the result to deliverView,
 * which builds a fresh UserBody from it and fills the view. The enter methods then write edits
 * into that UserBody, and the validate and count methods set three error flags that drive the
 * submit button. sent issues a patch and, when an avatar was picked, a photo upload. Both report
 * back through static callbacks that hold the presenter weakly, and the success dialog waits until
 * both busy flags are cleared.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.R;
import tw.norratec.gulu.UnprocessableEntityErrorHandler;
import tw.norratec.gulu.api.CallBack;
import tw.norratec.gulu.api.DataResponse;
import tw.norratec.gulu.api.StatusResponse;
import tw.norratec.gulu.api.me.MeApi;
import tw.norratec.gulu.api.me.MeApiService;
import tw.norratec.gulu.contract.presenter.IProfileDetailPresenter;
import tw.norratec.gulu.contract.view.IProfileDetailView;
import tw.norratec.gulu.model.Category;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.model.postBody.UserBody;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.DateUtils;
import tw.norratec.gulu.util.FileUtils;
import tw.norratec.gulu.util.FirebaseHelper;
import tw.norratec.gulu.util.SharePrefsHelper;
import tw.norratec.gulu.util.StringUtils;

public class ProfileDetailPresenter implements IProfileDetailPresenter {

    @Inject
    public SharePrefsHelper mSharePrefsHelper;

    /**
     * The view is held weakly so a pending request cannot keep a finished screen alive; view calls
     * here are made only after isViewPresent confirms it is still there.
     */
    private WeakReference<IProfileDetailView> mView;
    private MeApiService mMeApiService;
    private ResourcesService mResourcesService;
    private MeApi mApi;
    /**
     * Request body for the patch, replaced on every successful load; it is null until the first
     * load arrives, so the enter methods and sent must only run after that.
     */
    private UserBody mUserBody;
    /**
     * Full category objects, from the server or from enterFaveCategory; the body itself only
     * carries their ids.
     */
    private List<Category> mCategories;
    /**
     * Set by enterProfileAvatar; while non-null, sent also uploads the photo.
     */
    private Uri mProfilePhotoUri;
    private Context mContext;

    /**
     * Busy flags: each is set when its request starts and cleared by its success callback, which
     * then checks both. For example, if the patch finishes first, isPostingPhoto is still true and
     * no dialog appears; when the photo finishes, both are false and the dialog shows.
     */
    private boolean isPatchingData = false;
    private boolean isPostingPhoto = false;

    /**
     * Per-field error flags, read together by updateButtonClickable.
     */
    private boolean idError = false;
    private boolean nameError = false;
    private boolean introError = false;
    private int mIntroCount;

    /**
     * The application context must be a GuluApplication for the cast; the injection at the end
     * fills mSharePrefsHelper.
     */
    public ProfileDetailPresenter(Context context, IProfileDetailView view) {
        mResourcesService = ResourcesService.getInstance(context);
        mMeApiService = new MeApiService(context);
        mApi = mMeApiService.create(MeApi.class);
        mView = new WeakReference<>(view);
        mContext = context;

        ((GuluApplication) context.getApplicationContext()).getApplicationComponent().inject(this);
    }

    @Override
    public void start() {
        if(isViewPresent())
            mView.get().showInitialProgress();
        loadMe();
    }

    @Override
    public void reloadData() {
        if(isViewPresent())
            mView.get().showInitialProgress();
        loadMe();
    }

    @Override
    public boolean isViewPresent() {
        return mView.get() != null;
    }

    @Override
    public void destroy() {
        // Cancels pending requests through MeApiService; the view reference itself is left as it
        // is.
        mMeApiService.cancelAllRequests();
    }

    @Override
    public SpannableStringBuilder getIdTitle() {
        // Builds a two-span title: the label in guluPrimary followed by a suffix in holo_red_dark.
        CharSequence id = StringUtils.changeColor("帳號", mResourcesService.getColor(R.color.guluPrimary));
        CharSequence idNec = StringUtils.changeColor(" (*必填)", mResourcesService.getColor(android.R.color.holo_red_dark));

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(id).append(idNec);

        return spannable;
    }

    @Override
    public SpannableStringBuilder getNameTitle() {
        CharSequence name = StringUtils.changeColor("暱稱", mResourcesService.getColor(R.color.guluPrimary));
        CharSequence nameNec = StringUtils.changeColor(" (*必填)", mResourcesService.getColor(android.R.color.holo_red_dark));

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(name).append(nameNec);

        return spannable;
    }

    @Override
    public List<Category> getFaveCategory() {
        if(mCategories != null)
            return mCategories;
        else
            return null;

    }

    /**
     * A length of 0 reports a missing field, above 32 reports too long, and anything else clears
     * the error. For example, 32 passes and 33 gives idTooLong. The button state is refreshed
     * after every check.
     */
    @Override
    public void validateIdText(int length) {
        String error = null;

        if (length == 0) {
            error = User.DataError.getDescription(User.DataError.idFieldMissed, mResourcesService);
            idError = true;
        }else{
            if (length < 1) {
                error = User.DataError.getDescription(User.DataError.idTooShort, mResourcesService);
                idError = true;
            }else if (length > 32) {
                error = User.DataError.getDescription(User.DataError.idTooLong, mResourcesService);
                idError = true;
            }else{
                error = null;
                idError = false;
            }
        }

        if(isViewPresent())
            mView.get().showIdError(error, idError);

        updateButtonClickable();
    }

    /**
     * Same thresholds as the id check: 0 is missing, 33 or more is too long, and 1 to 32 clears
     * nameError.
     */
    @Override
    public void validateNameText(int length) {
        String error = null;

        if (length == 0) {
            error = User.DataError.getDescription(User.DataError.nameFieldMissed, mResourcesService);
            nameError = true;
        }else{
            if (length < 1) {
                error = User.DataError.getDescription(User.DataError.nameTooShort, mResourcesService);
                nameError = true;
            } else if (length > 32){
                error = User.DataError.getDescription(User.DataError.nameTooLong, mResourcesService);
                nameError = true;
            }else{
                error = null;
                nameError = false;
            }
        }
        if (isViewPresent()) {
            mView.get().showNameError(error, nameError);
        }

        updateButtonClickable();
    }

    /**
     * The too-long message is fetched every time and the flag decides whether it is shown: 140
     * characters pass and 141 set introError. The count is passed to the view either way.
     */
    @Override
    public void handleIntroCount(int count) {
        String error = User.DataError.getDescription(User.DataError.introTooLong, mResourcesService);
        mIntroCount = count;

        if (mIntroCount > 140){
            introError = true;
        }else{
            introError = false;
        }

        if(isViewPresent()){
            mView.get().showIntroTextError(error, introError);
            mView.get().updateIntroCount(mIntroCount);
        }

        updateButtonClickable();
    }

    @Override
    public void sent() {
        if(isViewPresent())
            mView.get().showProgressDialog(mResourcesService.getString(R.string.please_wait));
        patchMe();

        // The photo upload only starts when an avatar was chosen; otherwise isPostingPhoto stays
        // false and the patch success alone completes the update.
        if(mProfilePhotoUri!=null) {
            MultipartBody.Part photoBody = createPhotoBody(mProfilePhotoUri);
            postMePhoto(photoBody);
        }
    }

    /**
     * These setters write straight into mUserBody, so they need a profile that has already loaded.
     */
    @Override
    public void enterId(String text) {
        mUserBody.setId(text);
    }

    @Override
    public void enterName(String text) {
        mUserBody.setName(text);
    }

    @Override
    public void enterIntro(String text) {
        mUserBody.setIntro(text);
    }

    /**
     * getGenderByValue maps the stored int to a Gender whose resource supplies the label, shown in
     * black as a chosen value.
     */
    @Override
    public void enterGender(int intGender) {
        mUserBody.setGender(intGender);

        if(isViewPresent()) {
            String gender = mResourcesService.getString(User.Gender.getGenderByValue(intGender).getRes());
            mView.get().showGender(gender, mResourcesService.getColor(android.R.color.black));
        }
    }

    @Override
    public void enterBirthday(long timestamp) {
        mUserBody.setBirthday(timestamp);

        if(isViewPresent()) {
            String birthday = DateUtils.getDate(timestamp);
            mView.get().showBirthday(birthday, mResourcesService.getColor(android.R.color.black));
        }
    }

    /**
     * Keeps the objects for getFaveCategory, while the body gets only their ids through convert.
     */
    @Override
    public void enterFaveCategory(List<Category> categories) {
        mCategories = categories;
        mUserBody.setCategories(convert(categories));
    }

    @Override
    public void enterProfileAvatar(Uri uri) {
        mProfilePhotoUri = uri;
        createPhotoBody(uri);
    }

    /**
     * Passes false to the view when all three flags are clear, and true when any of them is set.
     */
    private void updateButtonClickable(){
        if(isViewPresent()) {
            if (!nameError && !idError && !introError)
                mView.get().showButtonClickable(false);
            else
                mView.get().showButtonClickable(true);
        }
    }

    /**
     * Resolves the URI to a file, resizes it, takes the media type from the content resolver, and
     * wraps it as form field "file" named file.jpeg.
     */
    private MultipartBody.Part createPhotoBody(Uri photoUri){
        File filePath = FileUtils.getFile(mContext, photoUri);
        filePath = FileUtils.resizeBitmapFromFile(mContext, filePath);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse(mContext.getContentResolver().getType(photoUri)),
                        filePath);

        return MultipartBody.Part.createFormData("file", "file.jpeg", requestBody);
    }

    /**
     * A new UserBody is made on each load, so edits from an earlier load are dropped. Only
     * optional values that are present are copied into it; id and name are shown here but reach
     * the body only through enterId and enterName.
     */
    private void deliverView(User user) {
        mUserBody = new UserBody();

        if(isViewPresent()) {
            mView.get().showProfileDetailLayout();

            if (user.getPhoto().isPresent())
                mView.get().showAvatar(user.getPhoto().get().getUrl());
        }

        if(user.getBirthday().isPresent()) {
            mUserBody.setBirthday(user.getBirthday().get());
        }

        String birthdayText;
        int birthdayColor;

        // A present birthday is shown as a date in black; a missing one shows the choose-birthday
        // prompt in darker gray.
        if(user.getBirthday().isPresent()) {
            birthdayText = DateUtils.getDate(user.getBirthday().get());
            birthdayColor = mResourcesService.getColor(android.R.color.black);
        }else {
            birthdayText = mResourcesService.getString(R.string.please_choose_birthday);
            birthdayColor = mResourcesService.getColor(android.R.color.darker_gray);
        }

        if(isViewPresent())
            mView.get().showBirthday(birthdayText, birthdayColor);

        String genderText;
        int genderColor;

        // Gender follows the same pattern as birthday: the stored value in black, or the
        // choose-gender prompt in gray.
        if(user.getGender().isPresent()) {
            mUserBody.setGender(user.getGender().get());

            User.Gender gender = User.Gender.getGenderByValue(user.getGender().get());
            genderText = mResourcesService.getString(gender.getRes());
            genderColor = mResourcesService.getColor(android.R.color.black);
        } else {
            genderText = mResourcesService.getString(R.string.please_choose_gender);
            genderColor = mResourcesService.getColor(android.R.color.darker_gray);
        }

        if(isViewPresent())
            mView.get().showGender(genderText, genderColor);

        if(user.getIntro().isPresent()) {
            mUserBody.setIntro(user.getIntro().get());

            if(isViewPresent())
                mView.get().showIntro(user.getIntro().get());
        }

        // Categories update mCategories, the body ids and the view together, so getFaveCategory
        // matches what is shown.
        if(user.getCategories().isPresent()) {
            mCategories = user.getCategories().get();
            mUserBody.setCategories(convert(user.getCategories().get()));

            if(isViewPresent())
                mView.get().showFaveCategory(user.getCategories().get());
        }

        if(isViewPresent()) {
            mView.get().showId(user.getId());
            mView.get().showName(user.getName());
        }
    }

    /**
     * Keeps the input order; an empty list gives an empty id list.
     */
    private List<Integer> convert(List<Category> categories) {
        List<Integer> ids = new ArrayList<>();
        for (Category category : categories)
            ids.add(category.getId());

        return ids;
    }

    private void loadMe() {
        Call<DataResponse<User>> call = mApi.getMe();
        mMeApiService.loadProfile(call, new GetMeCallBack(this));
    }

    /**
     * The busy flag is raised before the call so the photo callback cannot report completion while
     * the patch is pending; 422-style field errors go to UnprocessableEntityErrorCallback.
     */
    private void patchMe() {
        isPatchingData = true;
        Call<StatusResponse> call = mApi.patchMe(mUserBody);
        mMeApiService.patchMe(call, new PatchMeCallBack(this), new UnprocessableEntityErrorCallback(this));
    }

    private void postMePhoto(MultipartBody.Part photoPart) {
        isPostingPhoto = true;

        Call<StatusResponse> call = mApi.postMePhoto(photoPart);
        mMeApiService.postMePhoto(call, new PostMePhotoCallback(this));
    }

    private static class PostMePhotoCallback implements CallBack<String> {

        private WeakReference<ProfileDetailPresenter> mPresenter;

        public PostMePhotoCallback(ProfileDetailPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable String message) {
            ProfileDetailPresenter presenter = mPresenter.get();
            if (presenter != null) {
                // Clears its own flag first, then checks both flags.
                presenter.isPostingPhoto = false;

                if (!presenter.isPatchingData && !presenter.isPostingPhoto && presenter.isViewPresent()) {
                    // On completion, stores the edited id as the saved user id.
                    presenter.mSharePrefsHelper.put(Configs.GULU_ME_ID, presenter.mUserBody.getId());
                    presenter.mView.get().updateSuccessDialog(presenter.mResourcesService.getString(R.string.update_completed),
                            presenter.mResourcesService.getString(R.string.profile_update_success));
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            ProfileDetailPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent()) {
                presenter.mView.get().updateErrorDialog(presenter.mResourcesService.getString(R.string.error_occurred),
                        presenter.mResourcesService.getString(R.string.update_fail));
            }
        }
    }

    private static class UnprocessableEntityErrorCallback implements UnprocessableEntityErrorHandler.UnprocessableEntityCallback {

        private WeakReference<ProfileDetailPresenter> mPresenter;

        public UnprocessableEntityErrorCallback(ProfileDetailPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onFailed(UnprocessableEntityErrorHandler.UnprocessableEntityError e) {
            ProfileDetailPresenter presenter = mPresenter.get();
            String mTitle = null;
            String mMessage = null;

            if (presenter != null) {
                try {
                    // checkStatusError is expected to throw for the error's status. The catch then
                    // picks a title from the field and a message from the status; known statuses
                    // map to DataError descriptions and others fall back to the exception's
                    // message.
                    UnprocessableEntityErrorHandler.checkStatusError(presenter.mContext, e.getStatus());
                } catch (Exception ex) {
                    switch (e.getField()) {
                        case "user_id": {
                            mTitle = "ID";

                            switch (e.getStatus()) {
                                case tooShort:
                                    mMessage = User.DataError.getDescription(User.DataError.idTooShort, presenter.mResourcesService);
                                    break;
                                case tooLong:
                                    mMessage = User.DataError.getDescription(User.DataError.idTooLong, presenter.mResourcesService);
                                    break;
                                default:
                                    mMessage = ex.getLocalizedMessage();
                                    break;
                            }

                            break;
                        }

                        case "name": {
                            mTitle = "Name";

                            switch (e.getStatus()) {
                                case tooShort:
                                    mMessage = User.DataError.getDescription(User.DataError.nameTooShort, presenter.mResourcesService);
                                    break;
                                case tooLong:
                                    mMessage = User.DataError.getDescription(User.DataError.nameTooLong, presenter.mResourcesService);
                                    break;
                                default:
                                    mMessage = ex.getLocalizedMessage();
                                    break;
                            }

                            break;
                        }

                        case "intro": {
                            mTitle = "Introduction";

                            switch (e.getStatus()) {
                                case tooLong:
                                    mMessage = User.DataError.getDescription(User.DataError.introTooLong, presenter.mResourcesService);
                                    break;
                                default:
                                    mMessage = ex.getLocalizedMessage();
                                    break;
                            }

                            break;
                        }

                        case "photo": {
                            mTitle = "Photo";
                            mMessage = ex.getLocalizedMessage();
                            break;
                        }

                        default:
                            mTitle = "Error";
                            mMessage = ex.getLocalizedMessage();
                            break;
                    }

                } finally {
                    // Runs whether or not anything was thrown, showing whatever title and message
                    // the catch chose.
                    if (presenter.isViewPresent()) {
                        presenter.mView.get().showUnprocessableError(mTitle, mMessage);
                    }
                }
            }
        }
    }

    private static class PatchMeCallBack implements CallBack<String> {

        private WeakReference<ProfileDetailPresenter> mPresenter;

        public PatchMeCallBack(ProfileDetailPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable String message) {
            ProfileDetailPresenter presenter = mPresenter.get();
            if (presenter != null) {
                presenter.isPatchingData = false;
                // Besides the stored id, only patch completion also sets the Firebase user id.
                if (!presenter.isPatchingData && !presenter.isPostingPhoto && presenter.isViewPresent()) {
                    presenter.mSharePrefsHelper.put(Configs.GULU_ME_ID, presenter.mUserBody.getId());
                    FirebaseHelper.setUserId(presenter.mContext, presenter.mUserBody.getId());
                    presenter.mView.get().updateSuccessDialog(presenter.mResourcesService.getString(R.string.update_completed),
                            presenter.mResourcesService.getString(R.string.profile_update_success));
                }
            }
        }

        @Override
        public void onFailure(@Nullable String message) {
            ProfileDetailPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent()) {
                presenter.mView.get().updateErrorDialog(presenter.mResourcesService.getString(R.string.update_fail),
                        presenter.mResourcesService.getString(R.string.internal_server_error));
            }
        }
    }

    private static class GetMeCallBack implements CallBack<User> {

        private WeakReference<ProfileDetailPresenter> mPresenter;

        public GetMeCallBack(ProfileDetailPresenter presenter) {
            mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(@Nullable User user) {
            ProfileDetailPresenter presenter = mPresenter.get();
            // A loaded user goes to deliverView; a failure below shows a tap-to-reload message.
            if (presenter != null)
                presenter.deliverView(user);
        }

        @Override
        public void onFailure(@Nullable String message) {
            ProfileDetailPresenter presenter = mPresenter.get();
            if (presenter != null && presenter.isViewPresent())
                presenter.mView.get().showError(presenter.mResourcesService.getString(R.string.error_occurred_tap_to_reload));
        }
    }
}
