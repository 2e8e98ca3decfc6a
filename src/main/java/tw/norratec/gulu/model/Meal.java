package tw.norratec.gulu.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

/**
 * A meal of a record: a name and an optional price. Read from a record's "meals" and sent in
 * ShopRecordBody's "meals" with the same keys.
 */
public class Meal implements Parcelable {

  @SerializedName("name")
  private String name;

  /**
   * A meal entered without a price keeps null, and Gson leaves it out of the request.
   */
  @SerializedName("price")
  @Nullable
  private Integer price;

  public Meal(String name, @Nullable Integer price) {
    this.name = name;
    this.price = price;
  }

  /* Getter */
  public String getName() {
    return name;
  }

  public Optional<Integer> getPrice() {
    return Optional.fromNullable(price);
  }

  //region Parcelable
  protected Meal(Parcel in) {
    name = in.readString();
    // The price is nullable, so it travels as a value with a type tag.
    price = (Integer) in.readValue(Integer.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeValue(price);
  }

  public static final Creator<Meal> CREATOR = new Creator<Meal>() {
    @Override
    public Meal createFromParcel(Parcel in) {
      return new Meal(in);
    }

    @Override
    public Meal[] newArray(int size) {
      return new Meal[size];
    }
  };
  //endregion
}
