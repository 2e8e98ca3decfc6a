package tw.norratec.gulu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A food category from GET /meta (also a user's fave_categories). Passed between screens as a
 * Parcelable.
 */
public class Category implements Parcelable {

  @SerializedName("id")
  private int id;

  @SerializedName("name")
  private String name;

  public Category(int id, String name) {
    this.id = id;
    this.name = name;
  }

  /* Getter */
  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  //region Parcelable
  protected Category(Parcel in) {
    // Same order as writeToParcel.
    id = in.readInt();
    name = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(name);
  }

  public static final Creator<Category> CREATOR = new Creator<Category>() {
    @Override
    public Category createFromParcel(Parcel in) {
      return new Category(in);
    }

    @Override
    public Category[] newArray(int size) {
      return new Category[size];
    }
  };
  //endregion
}
