/*
 * Maps four create and edit variants, each with or without a custom shop, to raw values 0 to 3 and
 * back.
 */
package tw.norratec.gulu.enums;

public enum EditShopRecordType {

    create(0),
    createWithCustomShop(1),
    edit(2),
    editWithCustomShop(3);

    private int rawValue;

    EditShopRecordType(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Returns null when no constant holds the given raw value, for example 4.
     */
    public static EditShopRecordType getByRawValue(int rawValue) {
        for (EditShopRecordType type : EditShopRecordType.values()) {
            if (rawValue == type.rawValue) {
                return type;
            }
        }
        return null;
    }
}
