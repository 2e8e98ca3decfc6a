/*
 * Holds a vote id, fixed when the event is constructed.
 */
package tw.norratec.gulu.event;

public class UpdateVoteEvent {

    private int voteId;

    public UpdateVoteEvent(int voteId) {
        this.voteId = voteId;
    }

    public int getVoteId() {
        return voteId;
    }
}
