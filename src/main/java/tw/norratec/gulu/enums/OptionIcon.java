/*
 * Pairs profile option positions 0 to 2 with their drawable resource ids.
 */
package tw.norratec.gulu.enums;

import tw.norratec.gulu.R;

public enum OptionIcon {

    favorite(0, R.drawable.profile_option_favorite),
    records(1, R.drawable.profile_option_records),
    photos(2, R.drawable.profile_option_photos);

    private int position;
    private int resId;

    OptionIcon(int position, int resId) {
        this.position = position;
        this.resId = resId;
    }

    /**
     * Returns the drawable id for a position, or -1 when none matches, such as 3. Callers must
     * check for -1 before using the result as a resource id.
     */
    public static int getIcon(int position) {
        for (OptionIcon icon : OptionIcon.values()) {
            if (icon.position == position) {
                return icon.resId;
            }
        }
        return -1;
    }
}
