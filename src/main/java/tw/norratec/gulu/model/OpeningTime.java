/*
 * Holds one weekday's opening-time text and a note, and formats the note through a resources
 * service.
 */
package tw.norratec.gulu.model;

import tw.norratec.gulu.R;
import tw.norratec.gulu.services.ResourcesService;

public class OpeningTime {

  private String weekday;
  private String openingTime;
  private String note;

  public OpeningTime(String weekday, String openingTime, String note) {
    this.weekday = weekday;
    this.openingTime = openingTime;
    this.note = note;
  }

  /* Getter */
  public String getWeekday() {
    return weekday;
  }

  public String getOpeningTime() {
    return openingTime;
  }

  public String getNote(ResourcesService resourcesService) {
    // Formats R.string.note with the note prefixed by a colon and a space. For example, a note of
    // closed is passed as ": closed".
    return resourcesService.getString(R.string.note, ": " + note);
  }
}
