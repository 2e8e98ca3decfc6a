/*
 * Grid adapter for photos that accepts two item types. CheckPhoto items are loaded from a URI with
 * a check mark showing selection, and Photo items are loaded from a URL; any other item type is
 * left unbound. Glide shows placeholder and error drawables while an image loads or if it fails.
 */
package tw.norratec.gulu.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import tw.norratec.gulu.R;
import tw.norratec.gulu.adapter.base.CommonBaseAdapter;
import tw.norratec.gulu.model.CheckPhoto;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.viewholder.ViewHolder;

public class PhotosGalleryAdapter<T> extends CommonBaseAdapter<T> {

  public PhotosGalleryAdapter(Context context, List<T> datas, boolean isOpenLoadMore) {
    super(context, datas, isOpenLoadMore);
  }

  @Override
  protected void convert(ViewHolder viewHolder, T data) {
    if (data instanceof CheckPhoto) {
      CheckPhoto photo = (CheckPhoto)data;
      ImageView imageView = (ImageView) viewHolder.getView(R.id.gallery_photo);
      Glide.with(viewHolder.getConvertView().getContext())
        .load(photo.getPhotoUri())
        .error(R.drawable.photo_fail_140x140)
        .placeholder(R.drawable.photo_loading_140x140)
        .into(imageView);
      // Both branches set the icon, so a recycled cell never keeps the previous item's mark.
      if (photo.isChecked()) {
        viewHolder.setImage(R.id.photo_check,
            ResourcesService.getInstance(mContext).getDrawable(R.drawable.ok_green));
      } else {
        viewHolder.setImage(R.id.photo_check,
            ResourcesService.getInstance(mContext).getDrawable(R.drawable.circle_white));
      }
    } else if (data instanceof Photo) {
      Photo photo = (Photo)data;
      ImageView imageView = (ImageView) viewHolder.getView(R.id.gallery_photo);
      Glide.with(viewHolder.getConvertView().getContext())
        .load(photo.getUrl())
        .error(R.drawable.photo_fail_140x140)
        .placeholder(R.drawable.photo_loading_140x140)
        .into(imageView);
    }
  }

  @Override
  protected int getItemLayoutId() {
    // Only the first item is checked, so every row shares one layout and the list is expected to
    // hold a single item type.
    return mData.get(0) instanceof Photo ? R.layout.photo_gallery_item : R.layout.pick_photos_gallery_item;
  }
}
