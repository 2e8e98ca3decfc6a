/*
 * Holds a shop id, fixed once the event is constructed.
 */
package tw.norratec.gulu.event;

public class CollectedEvent {

    private int shopId;

    public CollectedEvent(int shopId) {
        this.shopId = shopId;
    }

    public int getShopId() {
        return shopId;
    }
}
