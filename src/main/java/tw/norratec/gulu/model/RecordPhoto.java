/*
 * Pairs a Photo with the id of the record it belongs to, read by Gson from record_id and photo.
 */
package tw.norratec.gulu.model;

import com.google.gson.annotations.SerializedName;

public class RecordPhoto {
  @SerializedName("record_id")
  private int recordId;

  @SerializedName("photo")
  private Photo photo;

  /* Getter */
  public int getRecordId() {
    return recordId;
  }

  public Photo getPhoto() {
    return photo;
  }
}
