/*
 * Pairs each collection mode with an integer index from 0 to 3, and finds a mode from its index.
 */
package tw.norratec.gulu.enums;

public enum CollectionMode {
    normal(0),
    recommendation(1),
    vote(2),
    voteRecommend(3);

    private int index;

    CollectionMode(int index) {
        this.index = index;
    }

    /**
     * Returns null for any index outside 0 to 3, for example 4 or -1.
     */
    public static CollectionMode getModeByIndex(int index) {
        for (CollectionMode collectionMode : CollectionMode.values()) {
            if (collectionMode.index == index) {
                return collectionMode;
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }
}
