/*
 * Ties the AutoValue shop-history record to its table code, storing updated_at as epoch
 * milliseconds and giving a ready mapper for whole-table reads.
 */
package tw.norratec.gulu.io.db;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.ColumnAdapter;
import com.squareup.sqldelight.RowMapper;

import java.util.Calendar;

@AutoValue
public abstract class HistorySearchShopDB implements HistorySearchShopDBModel {
  public static final Factory<HistorySearchShopDB> FACTORY = new Factory<>(AutoValue_HistorySearchShopDB::new, new ColumnAdapter<Calendar, Long>() {
    @NonNull @Override public Calendar decode(Long databaseValue) {
      // Only the instant comes from the column, and the zone is the device default. A null value
      // throws on unboxing.
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(databaseValue);
      return calendar;
    }

    @Override public Long encode(@NonNull Calendar value) {
      return value.getTimeInMillis();
    }
  });

  /**
   * Must stay below FACTORY: static fields initialise in text order.
   */
  public static final RowMapper<HistorySearchShopDB> SHOP_ROW_MAPPER = FACTORY.shopHistorySearchQueryMapper();
}
