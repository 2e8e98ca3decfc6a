package tw.norratec.gulu.model.postBody;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of PATCH /me. Keys match the User model. Fields never set stay null and Gson leaves them
 * out, so only the edited or prefilled fields are sent.
 */
public class UserBody {

  @SerializedName("id")
  private String id;

  @SerializedName("name")
  private String name;

  @SerializedName("intro")
  private String intro;

  /**
   * Epoch seconds, as in User.
   */
  @SerializedName("birthday")
  private Long birthday;

  /**
   * A User.Gender value: 0 male, 1 female.
   */
  @SerializedName("gender")
  private Integer gender;

  /**
   * Ids of the favourite categories.
   */
  @SerializedName("fave_categories")
  private List<Integer> categories;

  /* Setter */
  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setIntro(String intro) {
    this.intro = intro;
  }

  public void setBirthday(Long birthday) {
    this.birthday = birthday;
  }

  public void setGender(Integer gender) {
    this.gender = gender;
  }

  public void setCategories(List<Integer> categories) {
    this.categories = categories;
  }

  /* Getter */
  public String getId() {
    return id;
  }
}
