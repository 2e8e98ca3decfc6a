/*
 * Gson-mapped body that names a shop either as a full Shop object or by shop_id with an is_pending
 * flag; each constructor fills one form and leaves the other fields at Java defaults (null, 0,
 * false).
 */
package tw.norratec.gulu.model.postBody;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tw.norratec.gulu.model.Shop;

public class CollectionBody {
    @SerializedName("shop")
    @Nullable
    private Shop shop;

    @SerializedName("is_pending")
    private boolean isPending;
    @SerializedName("shop_id")
    @Nullable
    private int shopId;
    @SerializedName("links")
    private List<String> links;
    @SerializedName("tags")
    private List<String> tags;
    @SerializedName("note")
    private String note;

    public CollectionBody(Shop shop) {
        this.shop = shop;
    }

    public CollectionBody(int shopId, boolean isPending) {
        this.shopId = shopId;
        this.isPending = isPending;
    }
}
