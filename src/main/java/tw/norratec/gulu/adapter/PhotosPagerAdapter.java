/*
 * Pager adapter that shows one photo per page, each page a PhotoView created by the nested
 * ViewHolder. Items are either Photo, loaded by URL, or CheckPhoto, loaded by URI. Pages are
 * recycled, so each recycle cancels the pending Glide load and clears the image.
 */
package tw.norratec.gulu.adapter;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.model.CheckPhoto;
import tw.norratec.gulu.model.Photo;

/**
 * Paged photos adapter
 */
public class PhotosPagerAdapter<T> extends RecyclePagerAdapter<PhotosPagerAdapter.ViewHolder> {

  /**
   * The caller's list is kept by reference, so getCount reflects later changes to it.
   */
  private final List<T> photos;

  public PhotosPagerAdapter(List<T> photos) {
    this.photos = photos;
  }

  @Override
  public int getCount() {
    return photos.size();
  }

  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup container) {
    return new ViewHolder(container);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    if (photos.get(position) instanceof Photo) {
      Photo photo = (Photo) photos.get(position);
      Glide.with(holder.mImage.getContext())
        .load(photo.getUrl())
        .placeholder(R.drawable.photo_loading_140x140)
        .error(R.drawable.photo_fail_140x140)
        .fitCenter()
        .into(holder.mImage);
    } else {
      // Any item that is not a Photo is cast to CheckPhoto, so the list must hold only these two
      // types.
      CheckPhoto checkPhoto = (CheckPhoto) photos.get(position);
      Glide.with(holder.mImage.getContext())
        .load(checkPhoto.getPhotoUri())
        .placeholder(R.drawable.photo_loading_140x140)
        .error(R.drawable.photo_fail_140x140)
        .fitCenter()
        .into(holder.mImage);
    }
  }

  @Override
  public void onRecycleViewHolder(@NonNull ViewHolder holder) {
    super.onRecycleViewHolder(holder);
    // Clearing the request stops a late load from landing in a page reused for another photo.
    // Dropping the drawable leaves the page empty until it is bound again.
    Glide.clear(holder.mImage);
    holder.mImage.setImageDrawable(null);
  }

  public static class ViewHolder extends RecyclePagerAdapter.ViewHolder {
    public PhotoView mImage;

    ViewHolder(ViewGroup container) {
      super(new PhotoView(container.getContext()));
      mImage = (PhotoView) itemView;
      mImage.enable();
    }
  }
}
