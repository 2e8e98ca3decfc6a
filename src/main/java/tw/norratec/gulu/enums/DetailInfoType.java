/*
 * Attaches a drawable resource id to each kind of detail info, read back through getDrawableId.
 */
package tw.norratec.gulu.enums;

import tw.norratec.gulu.R;

public enum  DetailInfoType {

    address(R.drawable.ic_place_white),
    phone(R.drawable.ic_phone_white),
    openingHours(R.drawable.ic_clock_white),
    /**
     * avgCost and minCost share one drawable, and openingHours and limitTimes share another, so
     * the id alone cannot tell these pairs apart.
     */
    avgCost(R.drawable.ic_price_white),
    minCost(R.drawable.ic_price_white),
    limitTimes(R.drawable.ic_clock_white),
    website(R.drawable.ic_weblink),
    intro(17301504);

    private int drawableId;

    DetailInfoType (int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
