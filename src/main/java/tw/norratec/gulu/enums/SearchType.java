/*
 * Each search type has a rawValue that is unique per constant, plus a code; shops and pickShop
 * share code 2.
 */
package tw.norratec.gulu.enums;

public enum SearchType {

    all(0, 0),
    users(1, 1),
    shops(2, 2),
    pickShop(3, 2);

    private int rawValue;
    private int code;

    SearchType(int rawValue, int code) {
        this.rawValue = rawValue;
        this.code = code;
    }

    public int getRawValue() {
        return rawValue;
    }

    public int getCode() {
        return code;
    }

    /**
     * Looks up by rawValue only, because code is not unique: code 2 would match both shops and
     * pickShop. Returns null when nothing matches.
     */
    public static SearchType getByRawValue(int rawValue) {
        for (SearchType type : SearchType.values()) {
            if (type.rawValue == rawValue) {
                return type;
            }
        }
        return null;
    }
}
