/*
 * Holds a shop record for posting. Gson maps its fields to JSON keys, and Parcelable lets it pass
 * between Android components. The shop is given either by shopId or by a Shop object, and each is
 * read back as a Guava Optional. Stars, note, meals and link are plain setters and getters.
 */
package tw.norratec.gulu.model.postBody;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tw.norratec.gulu.model.Meal;
import tw.norratec.gulu.model.Shop;

public class ShopRecordBody implements Parcelable {

    @SerializedName("shop_id")
    @Nullable
    private Integer shopId;

    @SerializedName("shop")
    @Nullable
    private Shop shop;

    /**
     * Serialized as "stars"; the Integer stays null until setStarts is called, so getStarts can
     * return null.
     */
    @SerializedName("stars")
    private Integer starts;

    @SerializedName("note")
    private String note;

    @SerializedName("meals")
    private List<Meal> meals;

    @SerializedName("link")
    private String link;

    public ShopRecordBody() {

    }

    /**
     * Reads in the same order writeToParcel writes: shopId, starts, note, link. Shop and meals are
     * not parcelled and stay null on the recreated object.
     */
    protected ShopRecordBody(Parcel in) {
        shopId = (Integer) in.readValue(Integer.class.getClassLoader());
        starts = (Integer) in.readValue(Integer.class.getClassLoader());
        note = in.readString();
        link = in.readString();
    }

    public static final Creator<ShopRecordBody> CREATOR = new Creator<ShopRecordBody>() {
        @Override
        public ShopRecordBody createFromParcel(Parcel in) {
            return new ShopRecordBody(in);
        }

        @Override
        public ShopRecordBody[] newArray(int size) {
            return new ShopRecordBody[size];
        }
    };

    public void setStarts(int starts) { this.starts = starts; }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setShop(Shop shopInfo) {
        this.shop = shopInfo;
    }

    public void setNote(String note) { this.note = note; }

    public void setLink(String link) { this.link = link; }

    public void setMeals(List<Meal> meals) { this.meals = meals; }

    public Integer getStarts() { return starts; }

    /**
     * Returns absent when no shop id was set, otherwise the boxed id.
     */
    public Optional<Integer> getShopId() {
        return (shopId == null) ? Optional.<Integer>absent() : Optional.fromNullable(shopId);
    }

    public Optional<Shop> getShop() {
        return (shop == null) ? Optional.<Shop>absent() : Optional.fromNullable(shop);
    }

    public String getNote() { return note; }

    public String getLink() { return link; }

    public List<Meal> getMeals() { return meals; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue is used so a null Integer survives the round trip through the Parcel.
        parcel.writeValue(shopId);
        parcel.writeValue(starts);
        parcel.writeString(note);
        parcel.writeString(link);
    }
}
