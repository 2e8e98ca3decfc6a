/*
 * Holds a shop id and a pending flag, both set only by the two-argument constructor.
 */
package tw.norratec.gulu.event;

public class CreateNewShopRecordEvent {

    private int shopId;
    private boolean isPending;

    public CreateNewShopRecordEvent(int shopId, boolean isPending) {
        this.shopId = shopId;
        this.isPending = isPending;
    }

    /**
     * Leaves shopId as 0 and isPending as false.
     */
    public CreateNewShopRecordEvent() {

    }
}
