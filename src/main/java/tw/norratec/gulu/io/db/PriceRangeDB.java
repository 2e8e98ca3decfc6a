/*
 * Concrete AutoValue model for the price_ranges table: FACTORY builds AutoValue_PriceRangeDB from
 * an id and a name, and the shared row mapper turns cursor rows into such instances.
 */
package tw.norratec.gulu.io.db;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
abstract public class PriceRangeDB implements PriceRangeModel {

    public static final Factory<PriceRangeDB> FACTORY = new Factory<>(new Creator<PriceRangeDB>() {
        @Override
        public PriceRangeDB create(@Nullable Long id, @Nullable String name) {
            return new AutoValue_PriceRangeDB(id, name);
        }
    });

    public static final RowMapper<PriceRangeDB> PRICE_RANGE_DB_ROW_MAPPER =
            FACTORY.priceRangeQueryMapper();
}
