package tw.norratec.gulu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A photo on the server: id, url and pixel size. Photos built locally from a url alone keep id 0
 * and size 0 x 0.
 */
public class Photo implements Parcelable {

  /**
   * The raw value is the "type" query of POST /records/{id}/photos.
   */
  public enum PhotoType {
    normal(0);

    private int rawValue;

    PhotoType(int rawValue) {
      this.rawValue = rawValue;
    }

    public int getRawValue() {
      return this.rawValue;
    }
  }

  @SerializedName("id")
  private int id;

  @SerializedName("url")
  private String url;

  @SerializedName("width")
  private int width;

  @SerializedName("height")
  private int height;

  public Photo(String url) {
    this.url = url;
  }

  public Photo(int id, String url) {
    this.id = id;
    this.url = url;
  }

  /* Getter */
  public int getId() {
    return id;
  }

  public String getUrl() {
    return url;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  //region Parcelable
  protected Photo(Parcel in) {
    // Same order as writeToParcel.
    id = in.readInt();
    url = in.readString();
    width = in.readInt();
    height = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(url);
    dest.writeInt(width);
    dest.writeInt(height);
  }

  public static final Creator<Photo> CREATOR = new Creator<Photo>() {
    @Override
    public Photo createFromParcel(Parcel in) {
      return new Photo(in);
    }

    @Override
    public Photo[] newArray(int size) {
      return new Photo[size];
    }
  };
  //endregion
}
