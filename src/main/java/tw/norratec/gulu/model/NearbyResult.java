/*
 * Wraps a list of shops, which getShops returns as held, null if it was never filled.
 */
package tw.norratec.gulu.model;

import java.util.List;

public class NearbyResult {

    private List<Shop> shops;

    public List<Shop> getShops() {
        return shops;
    }
}
