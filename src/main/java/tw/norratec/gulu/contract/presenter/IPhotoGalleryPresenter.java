/*
 * Gallery contract for picking photos under a pick mode defined in PhotosGalleryPresenter. It
 * exposes all photos and the checked subset, and changes a photo's checked state by index,
 * optionally passing the photo too.
 */
package tw.norratec.gulu.contract.presenter;

import java.util.List;

import tw.norratec.gulu.model.CheckPhoto;
import tw.norratec.gulu.presenter.PhotosGalleryPresenter;

public interface IPhotoGalleryPresenter {
    void start();

    boolean isViewPresent();

    void setPickMode(PhotosGalleryPresenter.PickMode pickMode);

    List<CheckPhoto> getPhotos();

    int getCheckedPhotosCount();

    void changePhotoStatus(int currentItem);

    void changePhotoStatus(int currentItem, CheckPhoto checkPhoto);

    List<CheckPhoto> getCheckedPhotos();

    void updateCheckedPhotosWithAllPhotos(List<CheckPhoto> checkPhotos);

    boolean isCheckedPhoto(int currentItem);
}
