/*
 * Pairs a photo reference for a shop record with a type tag that tells whether it is remote, local
 * or freshly taken, and carries both a Photo and a CheckPhoto. As a Parcelable it writes the type
 * as its integer raw value, which getTypebyRawValue maps back, followed by the two photo objects
 * in the same order on both sides.
 */
package tw.norratec.gulu.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopRecordPhoto implements Parcelable {

    public enum ShopRecordPhotoType {
        remote(0),
        local(1),
        takenPhoto(2);

        //region Static methods
        public static ShopRecordPhotoType getTypebyRawValue(int rawValue) {
            for (ShopRecordPhotoType type : ShopRecordPhotoType.values()) {
                if (type.getRawValue() == rawValue) {
                    return type;
                }
            }
            return null;
        }
        //endregion

        private int rawValue;

        private ShopRecordPhotoType(int rawValue) {
            this.rawValue = rawValue;
        }

        public int getRawValue() {
            return this.rawValue;
        }
    }

    private ShopRecordPhotoType type;
    private Photo photo;
    private CheckPhoto checkPhoto;

    public ShopRecordPhoto(ShopRecordPhotoType type, Photo photo, CheckPhoto checkPhoto) {
        this.type = type;
        this.photo = photo;
        this.checkPhoto = checkPhoto;
    }

    public ShopRecordPhotoType getType() { return this.type; }
    public Photo getPhoto() {
        return this.photo;
    }
    public CheckPhoto getCheckPhoto() {
        return this.checkPhoto;
    }

    //region Parcelable
    protected ShopRecordPhoto(Parcel in) {
        // If the stored integer matches no constant, type ends up null here.
        this.type = ShopRecordPhotoType.getTypebyRawValue(in.readInt());
        this.photo = in.readParcelable(Photo.class.getClassLoader());
        this.checkPhoto = in.readParcelable(CheckPhoto.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The type must be non-null when parceling, because its raw value is read directly.
        dest.writeInt(this.type.getRawValue());
        dest.writeParcelable(this.photo, flags);
        dest.writeParcelable(this.checkPhoto, flags);
    }

    public static final Creator<ShopRecordPhoto> CREATOR = new Creator<ShopRecordPhoto>() {
        @Override
        public ShopRecordPhoto createFromParcel(Parcel in) {
            return new ShopRecordPhoto(in);
        }

        @Override
        public ShopRecordPhoto[] newArray(int size) {
            return new ShopRecordPhoto[size];
        }
    };
    //endregion

}
