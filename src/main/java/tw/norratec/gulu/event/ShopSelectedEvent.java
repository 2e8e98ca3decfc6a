/*
 * Holds a selected Shop and uses the shop's name as its string form.
 */
package tw.norratec.gulu.event;

import tw.norratec.gulu.model.Shop;

public class ShopSelectedEvent {

    private Shop mShop;

    public ShopSelectedEvent(Shop shop) {
        mShop = shop;
    }

    public Shop getShop() {
        return mShop;
    }

    /**
     * Dereferences mShop, so a null shop makes this throw NullPointerException.
     */
    @Override
    public String toString() {
        return mShop.getName();
    }
}
