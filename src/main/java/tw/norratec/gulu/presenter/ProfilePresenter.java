/*
 * Presents the signed-in user's own profile. It builds BaseUserPresenter with Owner.me and a null
 * second argument, and fills in the success and failure hooks that the base class calls after
 * loading. On success it caches the user's name and, when present, the photo URL in shared
 * preferences, then shows collection and record counts. On failure it shows a load-failed state.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;

import java.lang.ref.WeakReference;

import tw.norratec.gulu.contract.presenter.BaseUserPresenter;
import tw.norratec.gulu.contract.view.IProfileView;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.util.Configs;

public class ProfilePresenter extends BaseUserPresenter {

    private WeakReference<IProfileView> mView;

    public ProfilePresenter(Context context, IProfileView view) {
        super(context, BaseUserPresenter.Owner.me, null, view);
        mView = new WeakReference<>(view);
    }

    @Override
    protected void UserCallbackOnSuccess(User user) {
        mSharePrefsHelper.put(Configs.GULU_ME_NAME, user.getName());

        if(user.getPhoto().isPresent())
            mSharePrefsHelper.put(Configs.GULU_ME_PHOTO_URL, user.getPhoto().get().getUrl());

        if(isViewPresent()) {
            mView.get().showCollectionsCount(user.getCollectionsCount());
            mView.get().showRecordsCount(user.getRecordsCount());
        }
    }

    @Override
    protected void UserCallbackOnFailed(String message) {
        if(isViewPresent())
            mView.get().showLoadFailed();
    }

    @Override
    public boolean isViewPresent() {
        return mView.get() != null;
    }

    @Override
    public void destroy() {
        super.destroy();
        // After the base cleanup, an empty reference makes isViewPresent return false, so later
        // callbacks skip the view.
        mView = new WeakReference<>(null);
    }
}
