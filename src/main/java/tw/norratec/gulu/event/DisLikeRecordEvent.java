/*
 * Holds a record id, fixed when the event is constructed.
 */
package tw.norratec.gulu.event;

public class DisLikeRecordEvent {

    private int recordId;

    public DisLikeRecordEvent(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordId() {
        return recordId;
    }
}
