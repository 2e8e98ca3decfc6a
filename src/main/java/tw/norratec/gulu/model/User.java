/*
 * Models a user decoded from JSON through Gson field names, with nullable details returned as
 * Guava Optionals. It also defines length limits and nested enums for follow actions, relation
 * status, gender, validation errors, account binding and social accounts. As a Parcelable,
 * writeToParcel and the Parcel constructor carry a fixed subset of fields in one order, so the
 * collections count, binding status and profile-complete flag come back as defaults after a round
 * trip. DataError builds its messages from string resources through a ResourcesService, using the
 * limit constants as format arguments.
 */
package tw.norratec.gulu.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import tw.norratec.gulu.R;
import tw.norratec.gulu.services.ResourcesService;

public class User implements Parcelable {
    /**
     * These limits become the format arguments of DataError messages; for example, the nameTooLong
     * message is formatted with 1 and 32.
     */
    public static final int MIN_ID_LENGTH = 1;
    public static final int MAX_ID_LENGTH = 32;
    public static final int MIN_NAME_LENGTH = 1;
    public static final int MAX_NAME_LENGTH = 32;
    public static final int MAX_INTRO_TEXT_COUNT = 140;

    // Basic stuff
    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("photo") @Nullable private Photo photo;
    @SerializedName("intro") @Nullable private String intro;
    @SerializedName("can_see") private boolean canSee;
    @SerializedName("is_blogger") private boolean isBlogger;
    @SerializedName("profile_complete") private boolean isProfileComplete;

    // Counts
    @SerializedName("collections_count") private int collectionsCount;
    @SerializedName("records_count") private int recordsCount;
    @SerializedName("followers_count") private int followersCount;
    @SerializedName("following_count") private int followingCount;
    /**
     * Returned raw by getBindingStatus, so it is null when the JSON lacks the key.
     */
    @SerializedName("binding_status") private Map<String, String> bindingStatus;

    // Other stuff
    @SerializedName("gender") @Nullable private Integer gender;
    @SerializedName("birthday") @Nullable private Long birthday;
    @SerializedName("fave_categories") @Nullable private List<Category> categories;
    /**
     * Stored as the raw server string; getStatus converts it to the Status enum on each call.
     */
    @SerializedName("status") private String status;

    public static final String IS_PROFILE_COMPLETE = "is_profile_complete";

    public User(String id, String name, Photo photo, String intro) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.intro = intro;
    }

    //region Getters & setters
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public void setStatus(String status) {
        this.status = status;
    }

    //region Basic stuff
    public void setIntro(@Nullable String intro) { this.intro = intro; }
    /**
     * The int is boxed on assignment, so after this call getGender is always present.
     */
    public void setGender(@Nullable int gender) { this.gender = gender; }
    public void setBirthday(@Nullable long birthday) { this.birthday = birthday; }
    public void setCategories(@Nullable List<Category> categories) { this.categories = categories; }

    public Optional<Photo> getPhoto() { return Optional.fromNullable(photo); }
    public Optional<String> getIntro() { return Optional.fromNullable(intro); }
    public int getRecordsCount() { return recordsCount; }
    public int getFollowersCount() { return followersCount; }
    public int getFollowingCount() { return followingCount; }
    public void setPhoto(@NonNull Photo photo) { this.photo = photo; }

    public Status getStatus() {
        // A null status maps to NONE. Otherwise the string must match a constant name exactly,
        // such as "FOLLOWING"; any other text, including lowercase, makes valueOf throw
        // IllegalArgumentException.
        return this.status == null ? Status.valueOf("NONE") : Status.valueOf(this.status);
    }

    public Optional<Integer> getGender() { return Optional.fromNullable(gender); }
    /**
     * fromNullable never returns null, so callers get an Optional that is absent when no birthday
     * was set.
     */
    @Nullable public Optional<Long> getBirthday() { return Optional.fromNullable(birthday); }
    @Nullable public Optional<List<Category>> getCategories() { return Optional.fromNullable(categories); }

    public int getCollectionsCount() { return collectionsCount; }
    /**
     * Not wrapped in an Optional; callers must handle null.
     */
    public Map<String, String> getBindingStatus() {
        return bindingStatus;
    }
    //endregion

    //region Flags
    public boolean isProfileComplete() {  return isProfileComplete; }
    public boolean isBlogger() { return isBlogger; }
    public boolean isCanSee() {
        return canSee;
    }
    //endregion

    //endregion

    //region Parcelable
    protected User(Parcel in) {
        // Reads mirror writeToParcel field by field and in the same order; changing one side
        // without the other misreads everything after it.
        id = in.readString();
        name = in.readString();
        photo = in.readParcelable(Photo.class.getClassLoader());
        intro = in.readString();
        // gender and birthday are nullable, so they are written as values
        gender = (Integer) in.readValue(Integer.class.getClassLoader());
        birthday = (Long) in.readValue(Long.class.getClassLoader());
        // Category.CREATOR rebuilds each element, and a null list written by writeTypedList comes
        // back as null.
        categories = in.createTypedArrayList(Category.CREATOR);
        recordsCount = in.readInt();
        followersCount = in.readInt();
        followingCount = in.readInt();
        status = in.readString();
        // Booleans are restored from single bytes, with any nonzero byte read as true.
        canSee = in.readByte() != 0;
        isBlogger = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(photo, flags);
        dest.writeString(intro);
        // writeValue records a type tag before the value, so a null gender or birthday survives
        // the round trip and readValue returns null.
        dest.writeValue(gender);
        dest.writeValue(birthday);
        dest.writeTypedList(categories);
        dest.writeInt(recordsCount);
        dest.writeInt(followersCount);
        dest.writeInt(followingCount);
        dest.writeString(status);
        dest.writeByte((byte) (canSee ? 1 : 0));
        dest.writeByte((byte) (isBlogger ? 1 : 0));
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    //endregion

    //region Enums
    public enum Action {
        /**
         * Each action carries text equal to its constant name, which getName returns.
         */
        FOLLOW("FOLLOW"),
        UNFOLLOW("UNFOLLOW"),
        ACCEPT("ACCEPT"),
        DECLINE("DECLINE"),
        BLOCK("BLOCK"),
        UNBLOCK("UNBLOCK");

        private String name;

        Action(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Constant names must match the server's status strings exactly, because getStatus converts
     * them with valueOf.
     */
    public enum Status {
        NONE,
        FOLLOWING,
        REQUESTED
    }

    public enum Gender {
        /**
         * The value is matched against the numeric gender stored in User, and res is the string
         * resource used for its label.
         */
        male(0, R.string.male),
        female(1, R.string.female);

        private int value;
        private int res;

        Gender(int value, int res) {
            this.value = value;
            this.res = res;
        }

        /**
         * Scans both constants; a value with no match, such as 2, returns null.
         */
        public static Gender getGenderByValue(int value) {
            for (Gender gender : Gender.values()) {
                if (gender.value == value) {
                    return gender;
                }
            }
            return null;
        }

        public int getValue() {
            return this.value;
        }

        public int getRes() {
            return this.res;
        }
    }

    public enum DataError {
        idTooLong("ID too long"),
        idTooShort("ID too short"),
        idFieldMissed("ID field missed"),
        nameTooLong("Name too long"),
        nameTooShort("Name too short"),
        nameFieldMissed("Name field missed"),
        introTooLong("Introduction too long");

        private String description;

        DataError(String description) {
            this.description = description;
        }

        /**
         * Length errors are formatted with both the minimum and the maximum, so idTooShort reads
         * its resource with 1 and 32; introTooLong gets only 140, and the missing-field errors
         * take no arguments.
         */
        public static String getDescription(DataError error, ResourcesService resourcesService) {
            switch (error) {
                case idTooLong: return resourcesService.getString(R.string.id_too_long_error, MIN_ID_LENGTH, MAX_ID_LENGTH);
                case idTooShort: return resourcesService.getString(R.string.id_too_short_error, MIN_ID_LENGTH, MAX_ID_LENGTH);
                case idFieldMissed: return resourcesService.getString(R.string.id_field_missed_error);
                case nameTooLong: return resourcesService.getString(R.string.name_too_long_error, MIN_NAME_LENGTH, MAX_NAME_LENGTH);
                case nameTooShort: return resourcesService.getString(R.string.name_too_short_error, MIN_NAME_LENGTH, MAX_NAME_LENGTH);
                case nameFieldMissed: return resourcesService.getString(R.string.name_field_missed_error);
                case introTooLong: return resourcesService.getString(R.string.intro_too_long_error, MAX_INTRO_TEXT_COUNT);
                default: return null;
            }
        }
    }

    public enum BindingStatus {
        NONE,
        BINDED,
        REBIND
    }

    public enum SocialAccount {
        FACEBOOK,
        INSTAGRAM,
        LINE
    }
    //endregion
}
