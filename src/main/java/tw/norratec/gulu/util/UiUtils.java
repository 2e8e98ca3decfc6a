/*
 * Restyles a follow button to match a user's follow status, and builds the app's MaterialDialog
 * instances: progress, permission prompts, confirmations, announcements and an edit or delete
 * menu. Strings, colours and drawables come from ResourcesService. Every dialog method except
 * moreOptionDialog returns a built dialog that is not yet shown, so the caller attaches any button
 * callbacks it needs, shows the dialog, and can later close it with dismissDialog.
 * moreOptionDialog returns its Builder instead, so the caller can still add an item callback.
 */
package tw.norratec.gulu.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;

import tw.norratec.gulu.R;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.ResourcesService;

public class UiUtils {

    /**
     * Sets the label, text colour and background for the NONE, FOLLOWING and REQUESTED statuses;
     * any other status leaves the button unchanged. The weak reference is read immediately while
     * the parameter still holds the context, so the null check passes whenever ctxt itself is not
     * null.
     */
    public static void updateFollowButton(Context ctxt, User.Status followingStatus, Button button){
        WeakReference<Context> contextWeakReference = new WeakReference<Context>(ctxt);
        Context context = contextWeakReference.get();
        if (context != null) {
            switch (followingStatus) {
                case NONE:
                    button.setText(ResourcesService.getInstance(context).getString(R.string.follow));
                    button.setTextColor(ResourcesService.getInstance(context).getColor(R.color.guluPrimary));
                    button.setBackground(ResourcesService.getInstance(context).getDrawable(R.drawable.button_following));
                    break;
                case FOLLOWING:
                    button.setText(ResourcesService.getInstance(context).getString(R.string.following));
                    button.setTextColor(ResourcesService.getInstance(context).getColor(android.R.color.white));
                    button.setBackground(ResourcesService.getInstance(context).getDrawable(R.drawable.button_followed));
                    break;
                case REQUESTED:
                    button.setText(ResourcesService.getInstance(context).getString(R.string.request_following));
                    button.setTextColor(ResourcesService.getInstance(context).getColor(android.R.color.white));
                    button.setBackground(ResourcesService.getInstance(context).getDrawable(R.drawable.button_follow_request));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds an indeterminate spinner dialog with the given message. Both back-press cancelling
     * and outside taps are disabled, so it stays up until code dismisses it, for example through
     * dismissDialog.
     */
    public static MaterialDialog progressMaterialDialog(Context ctxt, String content) {
        return createMaterialDialogBuilder(ctxt)
                .title(ResourcesService.getInstance(ctxt).getString(R.string.processing))
                .content(content)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .build();
    }

    /**
     * Plain title-and-message dialog with no buttons; this overload takes the title as text.
     */
    public static MaterialDialog materialDialog(Context ctxt, String title, String content) {
        return createMaterialDialogBuilder(ctxt)
                .title(title)
                .content(content)
                .build();
    }

    /**
     * Same as the overload above, but the title is a string resource id that the builder resolves.
     */
    public static MaterialDialog materialDialog(Context ctxt, int title, String content) {
        return createMaterialDialogBuilder(ctxt)
                .title(title)
                .content(content)
                .build();
    }

    /**
     * Returns a builder rather than a dialog, so the caller adds its own items callback. Item 0 is
     * edit and item 1 is delete; the delete label is passed through StringUtils.changeColor with
     * holo_red_light, so it shows in red. Cancel is the negative button.
     */
    public static MaterialDialog.Builder moreOptionDialog(final Context context) {
        return new MaterialDialog.Builder(context)
                .items(
                        ResourcesService.getInstance(context).getString(R.string.edit_shop_record),
                        StringUtils.changeColor(ResourcesService.getInstance(context).getString(R.string.delete_shop_record),
                                ResourcesService.getInstance(context).getColor(android.R.color.holo_red_light))
                )
                .negativeText(ResourcesService.getInstance(context).getString(R.string.cancel));
    }

    /**
     * The message joins two strings with a full-width comma. The confirm and cancel buttons do
     * nothing here; the caller supplies their actions.
     */
    public static MaterialDialog locationRequestDialog(Context ctxt, String operateTitle) {
        return createMaterialDialogBuilder(ctxt)
                .title(operateTitle)
                .content(ResourcesService.getInstance(ctxt).getString(R.string.location_authorized_denied) + "，"
                        + ResourcesService.getInstance(ctxt).getString(R.string.location_authorized_denied_msg))
                .positiveText(ResourcesService.getInstance(ctxt).getString(R.string.confirm))
                .negativeText(ResourcesService.getInstance(ctxt).getString(R.string.cancel))
                .build();
    }

    /**
     * Camera permission prompt; it has the same confirm and cancel shape as the storage, photos,
     * logout, discard and GPS dialogs below.
     */
    public static MaterialDialog cameraRequestDialog(Context context) {
        return createMaterialDialogBuilder(context)
                .title(ResourcesService.getInstance(context).getString(R.string.request_camera_permission))
                .content(ResourcesService.getInstance(context).getString(R.string.camera_authorize_denied_msg))
                .positiveText(ResourcesService.getInstance(context).getString(R.string.confirm))
                .negativeText(ResourcesService.getInstance(context).getString(R.string.cancel))
                .build();
    }

    /**
     * Storage permission prompt with confirm and cancel; the caller decides what either button
     * does.
     */
    public static MaterialDialog storageRequestDialog(Context context) {
        return createMaterialDialogBuilder(context)
                .title(ResourcesService.getInstance(context).getString(R.string.request_storage_permission))
                .content(ResourcesService.getInstance(context).getString(R.string.storage_authorize_denied_msg))
                .positiveText(ResourcesService.getInstance(context).getString(R.string.confirm))
                .negativeText(ResourcesService.getInstance(context).getString(R.string.cancel))
                .build();
    }

    /**
     * Photos permission prompt with confirm and cancel, built the same way as the camera and
     * storage prompts.
     */
    public static MaterialDialog photosRequestDialog(Context context) {
        return createMaterialDialogBuilder(context)
                .title(ResourcesService.getInstance(context).getString(R.string.request_photos_permission))
                .content(ResourcesService.getInstance(context).getString(R.string.request_photos_permission_msg))
                .positiveText(ResourcesService.getInstance(context).getString(R.string.confirm))
                .negativeText(ResourcesService.getInstance(context).getString(R.string.cancel))
                .build();
    }

    /**
     * Logout confirmation; the caller hooks the confirm button to perform the logout.
     */
    public static MaterialDialog logoutConfirmDialog(Context context) {
        return createMaterialDialogBuilder(context)
                .title(ResourcesService.getInstance(context).getString(R.string.logout_confirm))
                .content(ResourcesService.getInstance(context).getString(R.string.logout_msg))
                .positiveText(ResourcesService.getInstance(context).getString(R.string.confirm))
                .negativeText(ResourcesService.getInstance(context).getString(R.string.cancel))
                .build();
    }

    /**
     * Asks whether to discard edits to a shop record; confirm and cancel carry no callbacks until
     * the caller adds them.
     */
    public static MaterialDialog discardEditingDialog(Context context) {
        return createMaterialDialogBuilder(context)
                .title(ResourcesService.getInstance(context).getString(R.string.discard_editing))
                .content(ResourcesService.getInstance(context).getString(R.string.discard_editing_shop_record_msg))
                .positiveText(ResourcesService.getInstance(context).getString(R.string.confirm))
                .negativeText(ResourcesService.getInstance(context).getString(R.string.cancel))
                .build();
    }

    /**
     * Passes resource ids straight to the builder rather than resolving them through
     * ResourcesService first.
     */
    public static MaterialDialog deleteCollectionDialog(Context context) {
        return createMaterialDialogBuilder(context)
                .title(R.string.delete_collection_title)
                .content(R.string.delete_collection_msg)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .build();
    }

    /**
     * Resource-id variant like deleteCollectionDialog, for deleting a shop record.
     */
    public static MaterialDialog deleteRecordDialog(Context context) {
        return createMaterialDialogBuilder(context)
                .title(R.string.delete_shop_record)
                .content(R.string.delete_shop_record_msg)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .build();
    }

    /**
     * Title only with confirm and cancel; there is no message body.
     */
    public static MaterialDialog leavingDialog(Context context) {
        return createMaterialDialogBuilder(context)
                .title(ResourcesService.getInstance(context).getString(R.string.confirm_leave_this_page))
                .positiveText(ResourcesService.getInstance(context).getString(R.string.confirm))
                .negativeText(ResourcesService.getInstance(context).getString(R.string.cancel))
                .build();
    }

    /**
     * Shown when GPS is off; the caller decides what confirm does.
     */
    public static MaterialDialog openGPSDialog(Context context) {
        return createMaterialDialogBuilder(context)
                .title(ResourcesService.getInstance(context).getString(R.string.gps_disable))
                .content(ResourcesService.getInstance(context).getString(R.string.cannot_search_denied))
                .positiveText(ResourcesService.getInstance(context).getString(R.string.confirm))
                .negativeText(ResourcesService.getInstance(context).getString(R.string.cancel))
                .build();
    }

    /**
     * Single confirm button and not cancelable, so back presses and outside taps do not close it
     * and the button is the only way out.
     */
    public static MaterialDialog recommendGuideDialog(Context context) {
        return createMaterialDialogBuilder(context)
                .content(ResourcesService.getInstance(context).getString(R.string.recommend_tutorial))
                .positiveText(ResourcesService.getInstance(context).getString(R.string.confirm))
                .cancelable(false)
                .build();
    }

    /**
     * Proceed and cancel buttons; cancelable(false) means only those two buttons dismiss it.
     */
    public static MaterialDialog updateAppDialog(Context context) {
        return createMaterialDialogBuilder(context)
                .title(ResourcesService.getInstance(context).getString(R.string.new_version_available))
                .content(ResourcesService.getInstance(context).getString(R.string.new_version_msg))
                .positiveText(ResourcesService.getInstance(context).getString(R.string.proceed))
                .negativeText(ResourcesService.getInstance(context).getString(R.string.cancel))
                .cancelable(false)
                .build();
    }

    /**
     * Picks its layout from link. A non-null link gives proceed and i-got-it buttons, while null
     * gives a single i-got-it button. Every button calls onDismiss, and cancelable(false) stops
     * back presses or outside taps from closing the dialog without the listener hearing about it.
     */
    public static MaterialDialog announcementDialog(final Activity activity, final String link, final OnDialogDismissListener onDialogDismissListener) {
        final WeakReference<OnDialogDismissListener> weakListener = new WeakReference<>(onDialogDismissListener);
        // The callbacks capture this strong local, not the weak reference, so the listener stays
        // reachable as long as the dialog's callbacks do.
        final OnDialogDismissListener listener = weakListener.get();
        return link != null ?
                createMaterialDialogBuilder(activity)
                        .positiveText(ResourcesService.getInstance(activity).getString(R.string.proceed))
                        .negativeText(ResourcesService.getInstance(activity).getString(R.string.i_got_it))
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                listener.onDismiss();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The listener hears about the dismissal before the link is opened
                                // through ActivityUtils.launchWebsite with the activity.
                                listener.onDismiss();
                                ActivityUtils.launchWebsite(activity, link);
                            }
                        })
                        .cancelable(false)
                        .build()
                :
                createMaterialDialogBuilder(activity)
                        .positiveText(ResourcesService.getInstance(activity).getString(R.string.i_got_it))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                listener.onDismiss();
                            }
                        })
                        .cancelable(false)
                        .build();
    }

    /**
     * Single confirm button for an identity error; a tap outside does not close it, and the caller
     * attaches what confirm does.
     */
    public static MaterialDialog unauthorizedLogOutReminderDialog(Context ctxt) {
        return createMaterialDialogBuilder(ctxt)
                .title(ResourcesService.getInstance(ctxt).getString(R.string.identity_error))
                .content(ResourcesService.getInstance(ctxt).getString(R.string.identity_error_msg))
                .positiveText(ResourcesService.getInstance(ctxt).getString(R.string.confirm))
                .canceledOnTouchOutside(false)
                .build();
    }

    /**
     * Accepts null or an already hidden dialog and then does nothing. An IllegalArgumentException
     * thrown by dismiss is swallowed, so callers can close dialogs without guarding against that
     * case.
     */
    public static void dismissDialog(MaterialDialog materialDialog) {
        try {
            if (materialDialog != null && materialDialog.isShowing()) {
                materialDialog.dismiss();
            }
        } catch (final IllegalArgumentException ignore) {
        }
    }

    /**
     * Every builder in this class except the one in moreOptionDialog starts here, so shared
     * builder settings would go in this one place.
     */
    private static MaterialDialog.Builder createMaterialDialogBuilder(Context context) {
        return new MaterialDialog.Builder(context);
    }

    /**
     * Called by announcementDialog whenever any of its buttons is pressed.
     */
    public interface OnDialogDismissListener {
        void onDismiss();
    }
}
