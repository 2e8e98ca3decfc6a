/*
 * Maps the two shop search modes to indices 0 and 1.
 */
package tw.norratec.gulu.enums;

public enum SearchShopMode {
    normal(0),
    vote(1);

    private int index;

    SearchShopMode(int index) {
        this.index = index;
    }

    /**
     * Any other index, such as 2, returns null.
     */
    public static SearchShopMode getModeByIndex(int index) {
        for (SearchShopMode searchShopMode : SearchShopMode.values()) {
            if (searchShopMode.index == index) {
                return searchShopMode;
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }
}
