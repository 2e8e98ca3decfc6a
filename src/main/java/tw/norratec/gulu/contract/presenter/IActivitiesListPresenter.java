/*
 * Extends the list contract with per-record likes: toggling a like against a view holder, the
 * image, colour and text that render a record's like state, and a check for whether a user is the
 * current account.
 */
package tw.norratec.gulu.contract.presenter;

import android.graphics.drawable.Drawable;

import tw.norratec.gulu.model.Record;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.viewholder.ViewHolder;

public interface IActivitiesListPresenter extends IListPresenter {
    void toggleLikeRecord(final Record record, final ViewHolder holder);

    Drawable likeImage(Record record);

    int getLikesTextColor(Record record);

    Drawable starImage();

    String getLikesText(Record record);

    boolean isMe(User user);
}
