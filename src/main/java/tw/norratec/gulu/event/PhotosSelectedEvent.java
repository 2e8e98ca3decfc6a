/*
 * Holds a list of CheckPhoto. getPhotos returns the same list reference that was passed in, so the
 * list is shared, not copied.
 */
package tw.norratec.gulu.event;

import java.util.List;

import tw.norratec.gulu.model.CheckPhoto;

public class PhotosSelectedEvent {

    private List<CheckPhoto> mPhotos;

    public PhotosSelectedEvent(List<CheckPhoto> photos) {
        mPhotos = photos;
    }

    public List<CheckPhoto> getPhotos() {
        return mPhotos;
    }
}
