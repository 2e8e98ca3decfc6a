/*
 * Lists suggested users to follow, preceded by one row for each social account the user has not
 * bound and a single section header. Adapter positions run in order: the unbound-account rows, the
 * header, the users, then an optional load-more footer. getItemViewType, onBindViewHolder,
 * updateStatus and setLoadMoreData all shift by the same offset, unBindAccounts.size() +
 * mSections.length, to map between adapter positions and mData indices. Follow-status changes are
 * pushed through updateStatus as a payload, so only the follow button is redrawn.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.MultiBaseAdapter;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.UiUtils;
import tw.norratec.gulu.viewholder.ViewHolder;

public class FollowingSuggestsAdapter extends MultiBaseAdapter<User> {
  public static final int SECTION_TYPE = 0;
  public static final int SOCIAL_TYPE = 1;
  public static final int USER_TYPE = 2;
  /**
   * Ordered list of accounts shown as social rows. Its size is the position where the section
   * header sits.
   */
  private List<User.SocialAccount> unBindAccounts = new ArrayList<>();
  /**
   * Set by setLoadMoreView, and nothing in this class clears it. While true it adds one footer row
   * to the count.
   */
  private boolean hasLoadMoreView = false;
  private Section[] mSections = {new Section("追蹤推薦")};

  private class Section {
    private String title;

    public Section(String title) {
      this.title = title;
    }

    public String getTitle() {
      return title;
    }
  }

  public FollowingSuggestsAdapter(Context context, List<User> datas, boolean isOpenLoadMore) {
    super(context, datas, isOpenLoadMore);
  }

  public void setUnBindSocialAccount(User.SocialAccount... socialAccount) {
    // Only FACEBOOK and LINE are recorded, and other values are skipped. Each call appends, so the
    // list grows across calls, and every row is rebound afterwards.
    for (User.SocialAccount social: socialAccount) {
      switch (social) {
        case FACEBOOK:
          unBindAccounts.add(User.SocialAccount.FACEBOOK);
          break;
        case LINE:
          unBindAccounts.add(User.SocialAccount.LINE);
          break;
      }
    }
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
    // An empty payload list is a full bind through this class's own two-argument override.
    // Otherwise the first payload is the user sent by updateStatus, and only the follow button is
    // restyled.
    if (payloads.isEmpty()) {
      onBindViewHolder(holder, position);
    } else {
      ViewHolder viewHolder = (ViewHolder)holder;
      User user = (User)payloads.get(0);
      UiUtils.updateFollowButton(mContext, user.getStatus(), (Button) viewHolder.getView(R.id.follow_btn));
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    ViewHolder viewHolder = (ViewHolder)holder;
    final int viewType = viewHolder.getItemViewType();
    if (isCommonItemView(viewType)) {
      switch (viewType) {
        case SECTION_TYPE:
          // The header follows the social rows, so subtracting their count gives index 0 into
          // mSections.
          viewHolder.setText(R.id.section_text, mSections[position- unBindAccounts.size()].getTitle());
          break;
        case SOCIAL_TYPE:
          // Social rows take positions 0 to unBindAccounts.size() - 1, so position indexes the
          // list directly.
          switch (unBindAccounts.get(position)) {
            case FACEBOOK:
              viewHolder.setText(R.id.social_name,
                ResourcesService.getInstance(mContext).getString(R.string.find_fb_friends));
              viewHolder.setImage(R.id.social_icon,
                ResourcesService.getInstance(mContext).getDrawable(R.drawable.fb_icon));
              break;
            case LINE:
              viewHolder.setText(R.id.social_name,
                ResourcesService.getInstance(mContext).getString(R.string.find_line_friends));
              viewHolder.setImage(R.id.social_icon,
                ResourcesService.getInstance(mContext).getDrawable(R.drawable.line_icon));
              break;
          }
          viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // No item is passed, so listeners tell social rows apart by the position and
              // SOCIAL_TYPE.
              mItemClickListener.onItemClick(view, null, position, viewType);
            }
          });
          break;
        default:
          // Example: with two unbound accounts and one section, adapter position 5 becomes mData
          // index 2.
          super.onBindViewHolder(holder, position - unBindAccounts.size() - mSections.length);
          break;
      }
    }
  }

  @Override
  protected void convert(ViewHolder viewHolder, User data, int viewType) {
    viewHolder.showVisible(R.id.follow_btn);
    UiUtils.updateFollowButton(mContext, data.getStatus(), (Button) viewHolder.getView(R.id.follow_btn));
    if (data.getPhoto().isPresent()) {
      Glide.with(viewHolder.getConvertView().getContext())
        .load(data.getPhoto().get().getUrl())
        .into((ImageView) viewHolder.getView(R.id.profile_owner_photo));
    } else {
      Glide.clear(viewHolder.getView(R.id.profile_owner_photo));
    }
    viewHolder.setText(R.id.user_name, data.getName());
    viewHolder.setText(R.id.user_followers_count,
      ResourcesService.getInstance(mContext).getString(R.string.user_followers_count, String.valueOf(data.getFollowersCount())));
    viewHolder.setText(R.id.user_following_count,
      ResourcesService.getInstance(mContext).getString(R.string.user_following_count, String.valueOf(data.getFollowingCount())));
    viewHolder.setText(R.id.user_records_count,
      ResourcesService.getInstance(mContext).getString(R.string.user_records_count, String.valueOf(data.getRecordsCount())));
  }

  public void updateStatus(User user) {
    // Starts at the adapter position of the first user and advances with each entry, so at a match
    // it holds that user's row. Matching is by id, and only the first match is updated.
    int position = unBindAccounts.size() + mSections.length;
    for (User data : mData) {
      if (user.getId().equals(data.getId())) {
        data.setStatus(user.getStatus().name());
        notifyItemChanged(position, user);
        break;
      }
      position++;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // With no users, the base class decides the type of the single row, and neither social rows
    // nor the header are shown. getItemCount returns 1 in that case.
    if (mData.size() == 0) {
      return super.getItemViewType(position);
    }

    if (position < unBindAccounts.size()) {
      return SOCIAL_TYPE;
    } else if (position == unBindAccounts.size()) {
      return SECTION_TYPE;
    }

    // 100002 is the load-more footer type
    return isFooterView(position) ? 100002 :
      super.getItemViewType(position - unBindAccounts.size() - mSections.length);
  }

  @Override
  protected int getViewType(int position, User data) {
    return USER_TYPE;
  }

  @Override
  public int getItemCount() {
    // Example: two unbound accounts, ten users and a footer give 10 + 1 + 2 + 1 = 14 rows. Rows 0
    // and 1 are social, 2 is the header, 3 to 12 are users and 13 is the footer.
    return mData.size() == 0 ? 1 : mData.size() + mSections.length + unBindAccounts.size() + getFootViewCount();
  }

  @Override
  protected int getItemLayoutId(int viewType) {
    switch (viewType) {
      case USER_TYPE:
        return R.layout.search_user_item;
      case SECTION_TYPE:
        return R.layout.section_item;
      case SOCIAL_TYPE:
        return R.layout.social_account_item;
      default:
        return R.layout.search_user_item;
    }
  }

  private int getFootViewCount() {
    return hasLoadMoreView ? 1 : 0;
  }

  private boolean isFooterView(int position) {
    // The footer, when present, is always the last position.
    return position >= getItemCount() - getFootViewCount();
  }

  @Override
  public void setLoadMoreView(int loadMoreView) {
    hasLoadMoreView = true;
    super.setLoadMoreView(loadMoreView);
  }

  @Override
  public void setLoadMoreData(List<User> data) {
    // The new rows go in before the footer, after the fixed rows and the old users.
    final int startPosition = mData.size() + mSections.length + unBindAccounts.size();
    mData.addAll(data);
    notifyItemRangeInserted(startPosition, data.size());
  }
}
