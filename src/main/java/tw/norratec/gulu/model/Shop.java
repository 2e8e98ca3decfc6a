/*
 * Holds one shop as decoded from JSON through the Gson field names, and exposes its nullable
 * fields through Guava Optional getters, so callers check for presence instead of null. Besides
 * the JSON fields, it carries Google place data that the shown code fills in only through setters.
 * It can travel between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must list the same fields in the same order. Only a subset of fields is carried, so
 * users, costs, hours, records, cover photo, collection and the Google data come back null after a
 * round trip.
 */
package tw.norratec.gulu.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class Shop implements Parcelable {

    // Basic properties
    @SerializedName("id") private int id;
    @SerializedName("name") private String name;
    @SerializedName("branch") @Nullable private String branch;
    @SerializedName("closed") private boolean closed;
    /**
     * The JSON key "collected" fills this field, so the JSON name and the Java name differ;
     * renaming the key string breaks decoding while renaming the field does not.
     */
    @SerializedName("collected") private boolean favorite;
    @SerializedName("users_count") private int usersCount;
    @SerializedName("users") @Nullable private List<User> users;
    @SerializedName("photos_count") private int photosCount;
    @SerializedName("photos") @Nullable private List<Photo> photos;
    @SerializedName("gid") @Nullable private String gid; // Google place ID
    @SerializedName("menus_count") private int menusCount;
    @SerializedName("menus") @Nullable private List<Photo> menus;

    // More location-specific detail
    @SerializedName("city") @Nullable private String city;
    @SerializedName("district") @Nullable private String district;
    @SerializedName("category") @Nullable private String category;
    @SerializedName("address") private String address;
    @SerializedName("lat") private double latitude;
    @SerializedName("lng") private double longitude;
    /**
     * Boxed Double, so a missing JSON key leaves it null and getDistance returns absent, whereas
     * latitude and longitude fall back to 0.0 when absent.
     */
    @SerializedName("distance") @Nullable private Double distance;
    @SerializedName("phone") @Nullable private String phone;

    // Optional
    @SerializedName("avg_cost") @Nullable private Integer avgCost;
    /**
     * Kept as a String, unlike avgCost, which is an Integer, so the two cost values cannot be
     * compared without parsing.
     */
    @SerializedName("min_cost") @Nullable private String minCost;
    /**
     * The values are typed Object, so Gson fills them with its generic types, such as Double for
     * JSON numbers and maps for nested objects; readers must cast accordingly.
     */
    @SerializedName("opening_hours") @Nullable private HashMap<String, Object> openingHours;
    @SerializedName("limit_times") @Nullable private HashMap<String, Integer> limitTimes;
    @SerializedName("event_hours") @Nullable private String eventHours;
    @SerializedName("intro") @Nullable private String intro;

    // Records
    @SerializedName("records_count") private int recordsCount;
    @SerializedName("records") @Nullable private List<Record> records;

    // The rest of stuff
    @SerializedName("website") @Nullable private String website;
    @SerializedName("is_pending") private boolean isPending;
    @SerializedName("photo") private Photo mainPhoto;
    @SerializedName("cover_photo") private Photo coverPhoto;

    // Google data (external)
    @Nullable private List<GooglePlaceRecord> googlePlaceRecords;
    /**
     * These Google fields have no SerializedName; in the shown code they are set only through
     * their setters.
     */
    @Nullable private String googlePlaceUrl;
    @Nullable private List<String> gPlacePhotoUrls;

    @SerializedName("collection") private Collection collection;

    /**
     * Fields not passed here keep Java defaults: counts 0, flags false, and other references null,
     * so for example getCity is absent.
     */
    public Shop(int id, String name, String branch, List<Photo> photos, String address, String phone) {
        this.id = id;
        this.name = name;
        this.branch = branch;
        this.photos = photos;
        this.address = address;
        this.phone = phone;
    }

    /**
     * Only name and address are set, so getPhotos and getBranch return absent and getId returns 0.
     */
    public Shop(String name, String address) {
        this.name = name;
        this.address = address;
    }

    //region Getters and Setters
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * Each Optional getter uses fromNullable, so a null field gives Optional.absent() rather than
     * null or an exception.
     */
    public Optional<String> getBranch() { return Optional.fromNullable(branch); }
    /**
     * Setters marked NonNull expect a value; clearing a field back to absent is not their intended
     * use.
     */
    public void setBranch(@NonNull String branch) { this.branch = branch; }

    public boolean isClosed() { return closed; }
    public void setClosed(boolean closed) { this.closed = closed; }

    public Optional<String> getCity() { return Optional.fromNullable(city); }
    public void setCity(@NonNull String city) { this.city = city; }

    public Optional<String> getDistrict() { return Optional.fromNullable(district); }
    public void setDistrict(@NonNull String district) { this.district = district; }

    public Optional<String> getCategory() { return Optional.fromNullable(category); }
    public void setCategory(@NonNull String category) { this.category = category; }

    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }

    public int getUsersCount() { return usersCount; }
    public void setUsersCount(int usersCount) { this.usersCount = usersCount; }

    public Optional<List<User>> getUsers() { return Optional.fromNullable(users); }
    public void setUsers(@NonNull List<User> users) { this.users = users; }

    public int getPhotosCount() { return photosCount; }
    public void setPhotosCount(int photosCount) { this.photosCount = photosCount; }

    public Optional<List<Photo>> getPhotos() { return Optional.fromNullable(photos); }
    public void setPhotos(@NonNull List<Photo> photos) { this.photos = photos; }

    /**
     * Stored as is; getMainPhoto later wraps it in an Optional, so passing null makes it absent
     * again.
     */
    public void setMainPhoto(Photo mainPhoto) { this.mainPhoto = mainPhoto; }

    public Optional<String> getGid() { return Optional.fromNullable(gid); }
    public void setGid(@NonNull String gid) { this.gid = gid; }

    public int getMenusCount() { return menusCount; }
    public void setMenusCount(int menusCount) { this.menusCount = menusCount; }

    public Optional<List<Photo>> getMenus() { return Optional.fromNullable(menus); }
    public void setMenus(@NonNull List<Photo> menus) { this.menus = menus; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    public Optional<Double> getDistance() { return Optional.fromNullable(distance); }
    public void setDistance(@NonNull Double distance) { this.distance = distance; }

    public Optional<String> getPhone() { return Optional.fromNullable(phone); }
    /**
     * Unlike most setters here, this one is marked Nullable, so passing null makes getPhone absent
     * again.
     */
    public void setPhone(@Nullable String phone) { this.phone = phone; }

    public Optional<Integer> getAvgCost() { return Optional.fromNullable(avgCost); }
    public void setAvgCost(@NonNull Integer avgCost) { this.avgCost = avgCost; }

    public Optional<String> getMinCost() { return Optional.fromNullable(minCost); }
    public void setMinCost(@NonNull String minCost) { this.minCost = minCost; }

    public Optional<HashMap<String, Object>> getOpeningHours() { return Optional.fromNullable(openingHours); }
    public void setOpeningHours(@NonNull HashMap<String, Object> openingHours) { this.openingHours = openingHours; }

    public Optional<HashMap<String, Integer>> getLimitTimes() { return Optional.fromNullable(limitTimes); }
    public void setLimitTimes(@NonNull HashMap<String, Integer> limitTimes) { this.limitTimes = limitTimes; }

    public Optional<String> getEventHours() { return Optional.fromNullable(eventHours); }
    public void setEventHours(@NonNull String eventHours) { this.eventHours = eventHours; }

    public Optional<String> getIntro() { return Optional.fromNullable(intro); }
    public void setIntro(@NonNull String intro) { this.intro = intro; }

    public int getRecordsCount() { return recordsCount; }
    public void setRecordsCount(int recordsCount) { this.recordsCount = recordsCount; }

    public Optional<List<Record>> getRecords() { return Optional.fromNullable(records); }
    public void setRecords(@NonNull List<Record> records) { this.records = records; }

    public Optional<String> getWebsite() { return Optional.fromNullable(website); }
    public void setWebsite(@NonNull String website) { this.website = website; }

    public boolean isPending() { return isPending; }
    public void setPending(boolean pending) { isPending = pending; }

    public Optional<Photo> getMainPhoto() { return Optional.fromNullable(mainPhoto); }

    /**
     * fromNullable never returns null, so despite the annotation callers receive an Optional,
     * which is absent when no records were set.
     */
    @Nullable public Optional<List<GooglePlaceRecord>> getGooglePlaceRecords() {
        return Optional.fromNullable(googlePlaceRecords);
    }

    public void setGooglePlaceRecords(@Nullable List<GooglePlaceRecord> googlePlaceRecords) {
        this.googlePlaceRecords = googlePlaceRecords;
    }

    @Nullable public Optional<String> getGooglePlaceUrl() {
        return Optional.fromNullable(googlePlaceUrl);
    }

    public void setGooglePlacePhotoUrls(@Nullable List<String> gPlacePhotoUrls) {
        this.gPlacePhotoUrls = gPlacePhotoUrls;
    }

    public void setGooglePlaceUrl(@Nullable String googlePlaceUrl) {
        this.googlePlaceUrl = googlePlaceUrl;
    }

    public Optional<Collection> getCollection() {
        return Optional.fromNullable(collection);
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    /**
     * Returns the raw list without wrapping, so it may be null; VoteShop copies this same list
     * reference.
     */
    @Nullable public List<String> getgPlacePhotoUrls() {
        return gPlacePhotoUrls;
    }

    // Cover photo
    public Optional<Photo> getCoverPhoto() {
        return Optional.fromNullable(coverPhoto);
    }

    //endregion

    //region Parcelable
    protected Shop(Parcel in) {
        // Each read must match writeToParcel in position and type; a single shift garbles every
        // later field. Booleans come back from bytes, with any nonzero byte read as true.
        id = in.readInt();
        name = in.readString();
        branch = in.readString();
        closed = in.readByte() != 0;
        city = in.readString();
        district = in.readString();
        category = in.readString();
        favorite = in.readByte() != 0;
        usersCount = in.readInt();
        photosCount = in.readInt();
        // createTypedArrayList returns null when writeTypedList was given a null list, so absent
        // photos stay absent rather than empty.
        photos = in.createTypedArrayList(Photo.CREATOR);
        gid = in.readString();
        menusCount = in.readInt();
        menus = in.createTypedArrayList(Photo.CREATOR);
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        phone = in.readString();
        minCost = in.readString();
        eventHours = in.readString();
        intro = in.readString();
        recordsCount = in.readInt();
        website = in.readString();
        isPending = in.readByte() != 0;
        // Photo's class loader is passed so the nested Parcelable can be found when it is rebuilt.
        mainPhoto = in.readParcelable(Photo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order is the wire format read back by Shop(Parcel); add any new field at the same
        // position in both methods.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(branch);
        // Stored as 1 or 0 and read back with a nonzero check.
        parcel.writeByte((byte) (closed ? 1 : 0));
        parcel.writeString(city);
        parcel.writeString(district);
        parcel.writeString(category);
        parcel.writeByte((byte) (favorite ? 1 : 0));
        parcel.writeInt(usersCount);
        parcel.writeInt(photosCount);
        parcel.writeTypedList(photos);
        parcel.writeString(gid);
        parcel.writeInt(menusCount);
        parcel.writeTypedList(menus);
        parcel.writeString(address);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(phone);
        parcel.writeString(minCost);
        parcel.writeString(eventHours);
        parcel.writeString(intro);
        parcel.writeInt(recordsCount);
        parcel.writeString(website);
        parcel.writeByte((byte) (isPending ? 1 : 0));
        // The flags are passed through unchanged to the nested Photo.
        parcel.writeParcelable(mainPhoto, i);
    }

    /**
     * Android uses this static CREATOR to rebuild Shop objects and typed arrays from a Parcel; it
     * delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Shop> CREATOR = new Parcelable.Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };
    //endregion

}
