/*
 * Holds a record id, fixed when the event is constructed.
 */
package tw.norratec.gulu.event;

public class LikeRecordEvent {

    private int recordId;

    public LikeRecordEvent(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordId() {
        return recordId;
    }
}
