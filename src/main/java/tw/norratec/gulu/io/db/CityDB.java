/*
 * Ties the cities helpers to a concrete AutoValue type: FACTORY creates AutoValue_CityDB objects,
 * and CITY_DB_ROW_MAPPER maps full cursor rows into CityDB through that factory.
 */
package tw.norratec.gulu.io.db;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class CityDB implements CitiesDBModel {
    public static final Factory<CityDB> FACTORY = new Factory<>(new Creator<CityDB>() {
        @Override
        public CityDB create(@Nullable Long id, @Nullable String name) {
            return new AutoValue_CityDB(id, name);
        }
    });

    public static final RowMapper<CityDB> CITY_DB_ROW_MAPPER = FACTORY.cityQueryMapper();
}
