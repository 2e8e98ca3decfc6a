/*
 * Photo picker contract: a limit toast, the checked-photo count, an empty state and a status
 * refresh.
 */
package tw.norratec.gulu.contract.view;

public interface IPhotosGalleryView {
    void showLimitPhotosToast(String message);

    void updateCheckedPhotosCount(int count);

    void showEmptyView();

    void updatePhotosStatus();
}
