/*
 * Holds a shop record id, fixed when the event is constructed.
 */
package tw.norratec.gulu.event;

public class DeleteShopRecordEvent {

    private int recordId;

    public DeleteShopRecordEvent(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordId() {
        return recordId;
    }
}
