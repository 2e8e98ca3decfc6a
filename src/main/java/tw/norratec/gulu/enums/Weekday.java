/*
 * Links each weekday to three values: its java.util.Calendar day constant, a string code running
 * from "1" for Monday to "7" for Sunday, and a string resource for its name. getByOrderCode and
 * getByGuluCode convert either form back to the constant, returning null when nothing matches.
 * Together they translate Calendar day values to the string codes and back.
 */
package tw.norratec.gulu.enums;

import java.util.Calendar;

import tw.norratec.gulu.R;

public enum Weekday {

    /**
     * Calendar numbers the days from Sunday as 1 to Saturday as 7, while guluCode counts from
     * Monday as "1". So Calendar.SUNDAY (1) maps to sunday, whose guluCode is "7".
     */
    monday(Calendar.MONDAY, "1", R.string.monday),
    tuesday(Calendar.TUESDAY, "2", R.string.tuesday),
    wednesday(Calendar.WEDNESDAY, "3", R.string.wednesday),
    thursday(Calendar.THURSDAY, "4", R.string.thursday),
    friday(Calendar.FRIDAY, "5", R.string.friday),
    saturday(Calendar.SATURDAY, "6", R.string.saturday),
    sunday(Calendar.SUNDAY, "7", R.string.sunday);

    private int orderCode;
    private String guluCode;
    private int nameId;

    Weekday (int orderCode, String guluCode, int nameId) {
        this.orderCode = orderCode;
        this.guluCode = guluCode;
        this.nameId = nameId;
    }

    public int getOrderCode() {
        return orderCode;
    }

    public String getGuluCode() {
        return guluCode;
    }

    public int getNameId() {
        return nameId;
    }

    public static Weekday getByOrderCode(int orderCode) {
        for (Weekday weekday : Weekday.values()) {
            if (weekday.orderCode == orderCode) {
                return weekday;
            }
        }
        return null;
    }

    /**
     * Calls equals on the stored code, so a null argument matches nothing and returns null. The
     * match must be exact, so " 1" or "01" also return null.
     */
    public static Weekday getByGuluCode(String guluCode) {
        for (Weekday weekday : Weekday.values()) {
            if (weekday.guluCode.equals(guluCode)) {
                return weekday;
            }
        }
        return null;
    }
}
