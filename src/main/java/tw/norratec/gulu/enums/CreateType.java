/*
 * Pairs each way of creating content with a position from 0 to 5, and finds the type for a
 * position.
 */
package tw.norratec.gulu.enums;

public enum CreateType {

    takePhoto(0),
    album(1),
    directly(2),
    edit(3),
    customShop(4),
    addNewRecord(5);

    private int position;

    CreateType(int position) {
        this.position = position;
    }

    /**
     * Scans every value. A position with no match, such as 6, returns null.
     */
    public static CreateType getByPostion(int postion) {
        for (CreateType type : CreateType.values()) {
            if (type.position == postion) {
                return type;
            }
        }
        return null;
    }

    public int getPosition() {
        return position;
    }
}
