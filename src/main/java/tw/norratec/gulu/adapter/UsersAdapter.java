/*
 * Shows User rows with name, photo, follower, following and record counts, and a follow button
 * drawn from each user's status. A full bind goes through convert. updateStatus writes a new
 * status into the matching entry and notifies with the User as payload, so onBindViewHolder
 * redraws only the follow button. setMeId stores an id and rebinds every row, hiding the follow
 * button on the row with that id.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.CommonBaseAdapter;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.presenter.UsersPresenter;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.util.UiUtils;
import tw.norratec.gulu.viewholder.ViewHolder;

public class UsersAdapter extends CommonBaseAdapter<User> {

    /**
     * Compared with each row's id in convert. It is null until setMeId is called, so before then
     * every row shows a follow button.
     */
    private String meId;
    private UsersPresenter.UserType mType;

    public UsersAdapter(Context context, List<User> data, boolean isOpenLoadMore) {
        super(context, data, isOpenLoadMore);
    }

    public void setType(UsersPresenter.UserType type){
        mType = type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A payload comes from updateStatus and holds the User, so this path reads its status and
        // updates only the button, leaving the rest of the row as bound.
        if(payloads.isEmpty()){
            super.onBindViewHolder(holder, position);
        }else{
            ViewHolder viewHolder = (ViewHolder) holder;
            User data = (User) payloads.get(0);
            UiUtils.updateFollowButton(mContext,
                    data.getStatus(),
                    (Button) viewHolder.getView(R.id.follow_btn));
        }
    }

    @Override
    protected void convert(ViewHolder holder, User item) {
        // The button is hidden on the row matching meId. Every other row shows it again, because a
        // recycled holder may have had it hidden.
        if(meId != null && meId.equals(item.getId())){
            holder.gone(R.id.follow_btn);
        }else {
            holder.showVisible(R.id.follow_btn);
            UiUtils.updateFollowButton(mContext,
                    item.getStatus(),
                    (Button) holder.getView(R.id.follow_btn));
        }


        if(item.getPhoto().isPresent()){
            Photo photo = item.getPhoto().get();
            Glide.with(holder.getConvertView().getContext())
                    .load(photo.getUrl())
                    .into((ImageView) holder.getView(R.id.profile_owner_photo));
        }else{
            // Without a photo the Glide request is cleared, so a recycled row does not load the
            // previous user's image.
            Glide.clear(holder.getView(R.id.profile_owner_photo));
        }

        holder.setText(R.id.user_name, item.getName());
        // Each count is turned into a string and inserted into its formatted resource string.
        holder.setText(R.id.user_followers_count,
                ResourcesService.getInstance(mContext).getString(R.string.user_followers_count, String.valueOf(item.getFollowersCount())));
        holder.setText(R.id.user_following_count,
                ResourcesService.getInstance(mContext).getString(R.string.user_following_count, String.valueOf(item.getFollowingCount())));
        holder.setText(R.id.user_records_count,
                ResourcesService.getInstance(mContext).getString(R.string.user_records_count, String.valueOf(item.getRecordsCount())));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.search_user_item;
    }

    /**
     * Rows are matched by id. The list entry is not replaced; it takes the new status, so a full
     * rebind keeps it, and the payload redraws only the follow button.
     */
    public void updateStatus(User user){
        // index grows only past entries before the match, so it equals that row's adapter
        // position.
        int index = 0;
        for(User data: mData){
            if(user.getId().equals(data.getId())){
                data.setStatus(user.getStatus().name());
                notifyItemChanged(index, user);
                break;
            }
            index++;
        }
    }

    /**
     * Any row's follow button may depend on this id, so all rows are rebound.
     */
    public void setMeId(String _id){
        meId = _id;
        notifyDataSetChanged();
    }
}
