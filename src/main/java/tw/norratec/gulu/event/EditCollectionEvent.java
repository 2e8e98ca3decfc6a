/*
 * Holds a collection id as an Integer, so unlike the int ids it may be null.
 */
package tw.norratec.gulu.event;

public class EditCollectionEvent {

    private Integer collectionId;

    public EditCollectionEvent(Integer collectionId) {
        this.collectionId = collectionId;
    }

    public Integer getCollectionId() {
        return collectionId;
    }
}
