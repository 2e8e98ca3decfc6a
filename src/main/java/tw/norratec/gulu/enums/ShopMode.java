/*
 * Maps four shop modes to indices 0 to 3, and finds a mode from its index.
 */
package tw.norratec.gulu.enums;

public enum  ShopMode {
    normal(0),
    recommendation(1),
    vote(2),
    voteRecommend(3);

    private int index;

    ShopMode(int index) {
        this.index = index;
    }

    /**
     * Returns null for any index outside 0 to 3.
     */
    public static ShopMode getModeByIndex(int index) {
        for (ShopMode shopMode : ShopMode.values()) {
            if (shopMode.index == index) {
                return shopMode;
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }
}
