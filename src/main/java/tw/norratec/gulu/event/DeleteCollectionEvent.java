/*
 * Holds a collection id, set once in the constructor and read back unchanged.
 */
package tw.norratec.gulu.event;

public class DeleteCollectionEvent {

    private int collectionId;

    public DeleteCollectionEvent(int collectionId) {
        this.collectionId = collectionId;
    }

    public int getCollectionId() {
        return collectionId;
    }
}
