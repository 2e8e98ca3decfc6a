/*
 * Shows notifications below a fixed head. Position 0 is the follow-request section title, 1 is a
 * row stating how many follow requests are pending, and 2 is the notifications section title.
 * Notifications start at 3 and are followed by an optional load-more footer. Section titles are
 * keyed by adapter position in a SparseArray, so a non-null lookup marks a header row. Binding and
 * view types subtract 3 to reach mData indices, while setFollowingRequestCount and
 * deleteNotifications change shared state and rebind every row.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.MultiBaseAdapter;
import tw.norratec.gulu.model.GuluNotification;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.DateUtils;
import tw.norratec.gulu.viewholder.ViewHolder;

public class NotificationsAdapter extends MultiBaseAdapter<GuluNotification> {
  private static final int SECTION_TYPE = 0;
  public static final int FOLLOWING_REQUEST = 1;
  public static final int NOTIFICATION = 2;
  /**
   * Keys are adapter positions, not section indices, and the constructor fills 0 and 2.
   */
  private SparseArray<String> mSections = new SparseArray<>();
  private boolean hasLoadMoreView = false;
  /**
   * Used both as the position of the request-count row and as the number of such rows in
   * getItemCount.
   */
  private static final int FOLLOWING_REQUEST_COUNT = 1;
  private int mFollowingRequestCount = 0;

  public NotificationsAdapter(Context context, List<GuluNotification> datas, boolean isOpenLoadMore) {
    super(context, datas, isOpenLoadMore);
    mSections.put(0, ResourcesService.getInstance(mContext).getString(R.string.following_request));
    mSections.put(2, ResourcesService.getInstance(mContext).getString(R.string.notification));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    ViewHolder viewHolder = (ViewHolder)holder;
    final int viewType = holder.getItemViewType();
    if (isCommonItemView(viewType)) {
      switch (viewType) {
        case SECTION_TYPE:
          viewHolder.setText(R.id.section_text, mSections.get(position));
          break;
        case FOLLOWING_REQUEST:
          viewHolder.setText(R.id.following_request_text, getFollowingRequestText());
          ((ViewHolder)holder).getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The constant FOLLOWING_REQUEST is sent as the position. It equals 1, which is the
              // row's real position.
              mItemClickListener.onItemClick(view, null, FOLLOWING_REQUEST, viewType);
            }
          });
          break;
        case NOTIFICATION:
          // Example: adapter position 3 is mData index 0.
          super.onBindViewHolder(holder, position - 3);
          break;
      }
    }
  }

  @Override
  protected void convert(ViewHolder viewHolder, GuluNotification data, int viewType) {
    viewHolder.setText(R.id.message_text, data.getMessage());
    viewHolder.setText(R.id.notification_at_text, DateUtils.getDateTime(data.getTimestamp()));
    // Unread notifications get the highlight background. Read ones are set to white, which also
    // clears a highlight left on a recycled view.
    if (data.isRead()) {
      viewHolder.getConvertView().setBackgroundColor(ResourcesService.getInstance(mContext).getColor(android.R.color.white));
    } else {
      viewHolder.getConvertView().setBackgroundColor(ResourcesService.getInstance(mContext).getColor(R.color.notificationBackground));
    }
    if (data.getPhotoUrl().isPresent()) {
      Glide.with(viewHolder.getConvertView().getContext())
        .load(data.getPhotoUrl().get())
        .into((ImageView) viewHolder.getView(R.id.profile_owner_photo));
    } else {
      Glide.clear(viewHolder.getView(R.id.profile_owner_photo));
    }
  }

  @Override
  public int getItemViewType(int position) {
    // With no notifications, the base class decides the type of the single row, and the head rows
    // are not shown.
    if (mData.size() == 0) {
      return super.getItemViewType(position);
    } else if (isSectionHeaderPosition(position)) {
      return SECTION_TYPE;
    }

    if (position == FOLLOWING_REQUEST_COUNT) {
      return FOLLOWING_REQUEST;
    }

    // 100002 is the load-more footer type
    return isFooterView(position) ? 100002 : super.getItemViewType(position - 3);
  }

  @Override
  protected int getItemLayoutId(int viewType) {
    switch (viewType) {
      case FOLLOWING_REQUEST:
        return R.layout.following_request_count_item;
      case NOTIFICATION:
        return R.layout.notification_item;
      case SECTION_TYPE:
        return R.layout.section_item;
      default:
        return -1;
    }
  }

  @Override
  public void setLoadMoreView(int loadMoreView) {
    hasLoadMoreView = true;
    super.setLoadMoreView(loadMoreView);
  }

  @Override
  public void setLoadMoreData(List<GuluNotification> data) {
    // The new rows go in before the footer, after the three fixed rows and the old notifications.
    final int startPosition = mData.size() + FOLLOWING_REQUEST_COUNT + mSections.size();
    mData.addAll(data);
    notifyItemRangeInserted(startPosition, data.size());
  }

  @Override
  protected int getViewType(int position, GuluNotification data) {
    return NOTIFICATION;
  }

  @Override
  public int getItemCount() {
    // Example: five notifications with a footer give 5 + 1 + 2 + 1 = 9 rows, with the footer at
    // position 8.
    return mData.size() == 0 ? 1 : mData.size() + FOLLOWING_REQUEST_COUNT + mSections.size() + getFootViewCount();
  }

  public void deleteNotifications() {
    // Marks every loaded item read rather than removing any, then redraws them all with the read
    // background.
    for (GuluNotification data : mData) {
      data.setRead(true);
    }
    notifyDataSetChanged();
  }

  public void setFollowingRequestCount(int count) {
    mFollowingRequestCount = count;
    notifyDataSetChanged();
  }

  private String getFollowingRequestText() {
    String prefix = ResourcesService.getInstance(mContext).getString(R.string.you_have);
    String suffix = ResourcesService.getInstance(mContext).getString(R.string.num_of_following_requests);
    // The count is concatenated between two resource strings with no separator. For example, a
    // count of 3 yields prefix + "3" + suffix.
    return prefix + mFollowingRequestCount + suffix;
  }

  private boolean isFooterView(int position) {
    return position >= getItemCount() - getFootViewCount();
  }

  private int getFootViewCount() {
    return hasLoadMoreView ? 1 : 0;
  }

  private boolean isSectionHeaderPosition(int position) {
    return mSections.get(position) != null;
  }
}
