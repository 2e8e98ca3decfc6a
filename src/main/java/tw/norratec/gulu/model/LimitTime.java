/*
 * Pairs a weekday string with an integer limitTime. Both are fixed once the object is constructed.
 */
package tw.norratec.gulu.model;

public class LimitTime {

  private String weekday;
  private int limitTime;

  public LimitTime(String weekday, int limitTime) {
    this.weekday = weekday;
    this.limitTime = limitTime;
  }

  /* Getter */
  public String getWeekday() {
    return weekday;
  }

  public int getLimitTime() {
    return limitTime;
  }
}
