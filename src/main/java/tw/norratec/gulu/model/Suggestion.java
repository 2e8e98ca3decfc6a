/*
 * Holds a suggestion id and the list of shop ids decoded from JSON, plus a start value that begins
 * at 0 and changes only through setStart.
 */
package tw.norratec.gulu.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Suggestion {
    @SerializedName("suggestion_id") private int id;
    @SerializedName("shop_ids") private List<Integer> shopIds;
    private int start = 0;

    public Suggestion(int id, List<Integer> shopIds) {
        this.id = id;
        this.shopIds = shopIds;
    }

    public int getId() {
        return id;
    }

    public List<Integer> getShopIds() {
        return shopIds;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
