/*
 * Holds a vote id, fixed once the event is constructed.
 */
package tw.norratec.gulu.event;

public class DeleteVoteEvent {

    private int voteId;

    public DeleteVoteEvent(int voteId) {
        this.voteId = voteId;
    }

    public int getVoteId() {
        return voteId;
    }
}
