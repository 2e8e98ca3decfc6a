/*
 * Shows follow requests as rows of user cards, each with name, photo and follower, following and
 * record counts. When a request is answered, updateItem sends the user as a change payload. The
 * partial bind then swaps that row's card for a one-line accepted or declined message, and a later
 * full bind through convert brings the card back.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.CommonBaseAdapter;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.viewholder.ViewHolder;

public class FollowingRequestsAdapter extends CommonBaseAdapter<User> {

  public FollowingRequestsAdapter(Context context, List<User> datas, boolean isOpenLoadMore) {
    super(context, datas, isOpenLoadMore);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
    // An empty payload list means a full rebind, which goes through the base class to convert. A
    // non-empty one comes from updateItem and carries the changed user as its first entry.
    if (payloads.isEmpty()) {
      super.onBindViewHolder(holder, position);
    } else {
      User user = (User)payloads.get(0);
      ViewHolder viewHolder = (ViewHolder)holder;
      viewHolder.gone(R.id.content_layout);
      viewHolder.showVisible(R.id.message_text);
      // FOLLOWING reads as accepted and NONE as declined. For any other status the card is already
      // hidden, but the message keeps whatever text the view last held. The name comes from the
      // row's entry in mData, not from the payload.
      switch (user.getStatus()) {
        case FOLLOWING:
          viewHolder.setText(R.id.message_text, getMessageText(mData.get(position), true));
          break;
        case NONE:
          viewHolder.setText(R.id.message_text, getMessageText(mData.get(position), false));
          break;
      }
    }
  }

  @Override
  protected void convert(ViewHolder viewHolder, User data) {
    // Visibility is reset here because a recycled view may still be in the message state left by
    // the partial bind.
    viewHolder.showVisible(R.id.content_layout);
    viewHolder.gone(R.id.message_text);
    viewHolder.setText(R.id.user_followers_count,
      ResourcesService.getInstance(mContext).getString(R.string.user_followers_count, String.valueOf(data.getFollowersCount())));
    viewHolder.setText(R.id.user_following_count,
      ResourcesService.getInstance(mContext).getString(R.string.user_following_count, String.valueOf(data.getFollowingCount())));
    viewHolder.setText(R.id.user_records_count,
      ResourcesService.getInstance(mContext).getString(R.string.user_records_count, String.valueOf(data.getRecordsCount())));
    viewHolder.setText(R.id.user_name, data.getName());
    if (data.getPhoto().isPresent()) {
      Glide.with(mContext)
        .load(data.getPhoto().get().getUrl())
        .into((ImageView) viewHolder.getView(R.id.profile_owner_photo));
    } else {
      Glide.clear(((ImageView) viewHolder.getView(R.id.profile_owner_photo)));
    }
  }

  @Override
  protected int getItemLayoutId() {
    return R.layout.following_request_item;
  }

  public void updateItem(User user) {
    // The row is found by indexOf, so matching follows User.equals. Passing the user as payload
    // routes the update to the partial branch above.
    int position = mData.indexOf(user);
    notifyItemChanged(position, user);
  }

  private String getMessageText(User data, boolean isAccept) {
    ResourcesService resourcesService = ResourcesService.getInstance(mContext);
    String requestsText = resourcesService.getString(R.string.peoples_following_requset);
    String actionText;
    if (isAccept) {
      actionText = resourcesService.getString(R.string.accept_following_request);
    } else {
      actionText = resourcesService.getString(R.string.decline_following_request);
    }
    // The parts are joined with no separator, so any spacing must come from the string resources.
    return (actionText + data.getName() + requestsText);
  }
}
