/*
 * Pairs the AutoValue user-history record with its factory, storing updated_at as epoch
 * milliseconds, and exposes a row mapper built from that factory.
 */
package tw.norratec.gulu.io.db;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.ColumnAdapter;
import com.squareup.sqldelight.RowMapper;

import java.util.Calendar;

@AutoValue
public abstract class HistorySearchUserDB implements HistorySearchUserDBModel {
  public static final Factory<HistorySearchUserDB> FACTORY = new Factory<>(AutoValue_HistorySearchUserDB::new, new ColumnAdapter<Calendar, Long>() {
    @NonNull
    @Override
    public Calendar decode(Long databaseValue) {
      // Only the instant comes from the stored long, and the zone is the device default. A null
      // value throws on unboxing.
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(databaseValue);
      return calendar;
    }

    @Override
    public Long encode(@NonNull Calendar value) {
      return value.getTimeInMillis();
    }
  });

  /**
   * Declared after FACTORY because static fields initialise in text order.
   */
  public static final RowMapper<HistorySearchUserDB> USER_ROW_MAPPER = FACTORY.userHistorySearchQueryMapper();
}
