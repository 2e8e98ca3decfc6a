/*
 * Holds a photo Uri together with a checked flag, and can be passed between Android components as
 * a Parcelable.
 */
package tw.norratec.gulu.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CheckPhoto implements Parcelable {

    private boolean checked;
    private Uri photoUri;

    public CheckPhoto(boolean checked, Uri photoUri) {
        this.checked = checked;
        this.photoUri = photoUri;
    }

    public boolean isChecked() {
        return checked;
    }

    public Uri getPhotoUri() { return photoUri; }

    public void setChecked(boolean checked) { this.checked = checked; }

    /* For parcelize */
    protected CheckPhoto(Parcel in) {
        // Fields are read in the order writeToParcel wrote them: the flag as one byte, then the
        // Uri. Changing one order without the other breaks restoring.
        checked = in.readByte() != 0;
        photoUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<CheckPhoto> CREATOR = new Creator<CheckPhoto>() {
        @Override
        public CheckPhoto createFromParcel(Parcel in) {
            return new CheckPhoto(in);
        }

        @Override
        public CheckPhoto[] newArray(int size) {
            return new CheckPhoto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flag is stored as byte 1 for true and 0 for false, which the parcel constructor
        // turns back with != 0.
        parcel.writeByte((byte) (checked ? 1 : 0));
        parcel.writeParcelable(photoUri, i);
    }
}
