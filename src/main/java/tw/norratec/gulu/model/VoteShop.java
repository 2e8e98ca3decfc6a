/*
 * Holds a shop entry as it appears in a vote, either decoded from JSON with its voters or built
 * locally from a Shop.
 */
package tw.norratec.gulu.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoteShop {
    @SerializedName("id") private int id;
    @SerializedName("shop_id") private int shopId;

    @SerializedName("name") private String name;
    @SerializedName("branch") private String branch;
    @SerializedName("city") private String city;
    @SerializedName("district") private String district;
    @SerializedName("category") private String category;
    @SerializedName("phone") private String phone;
    @SerializedName("gid") private String gid;
    @SerializedName("g_place_photo_urls") private List<String> gPlacePhotoUrls;
    @SerializedName("address") private String address;
    @SerializedName("photo") private Photo photo;

    @SerializedName("avg_cost") private int avgCost;
    @SerializedName("is_pending") private boolean isPending;

    @SerializedName("voters") private List<User> voters;


    /**
     * Only shopId comes from the shop; id and voters keep their defaults of 0 and null. Each
     * Optional getter is unwrapped to null when absent.
     */
    public VoteShop(Shop shop) {
        this.shopId = shop.getId();

        this.name = shop.getName();
        this.branch = shop.getBranch().isPresent() ? shop.getBranch().get() : null;
        this.city = shop.getCity().isPresent() ? shop.getCity().get() : null;
        this.district = shop.getDistrict().isPresent() ? shop.getDistrict().get() : null;
        this.category = shop.getCategory().isPresent() ? shop.getCategory().get() : null;
        this.phone = shop.getPhone().isPresent() ? shop.getPhone().get() : null;
        this.gid = shop.getGid().isPresent() ? shop.getGid().get() : null;
        // Shares the same list object as the Shop, so later changes through either one are visible
        // in both.
        this.gPlacePhotoUrls = shop.getgPlacePhotoUrls();
        this.address = shop.getAddress();

        // Uses the first entry of the photos list, not the main photo; an absent or empty list
        // leaves photo null.
        if (shop.getPhotos().isPresent() && shop.getPhotos().get().size() != 0) {
            this.photo = shop.getPhotos().get().get(0);
        }
        // avgCost is a primitive, so an absent cost leaves 0, which is indistinguishable from a
        // real cost of 0.
        if (shop.getAvgCost().isPresent()) {
            this.avgCost = shop.getAvgCost().get();
        }
        this.isPending = shop.isPending();


    }
}
