/*
 * Concrete AutoValue model built from an id and a Double value: FACTORY creates AutoValue_RadiusDB
 * instances, and RADIUS_DB_ROW_MAPPER holds the mapper that this factory returns from
 * radiusQueryMapper().
 */
package tw.norratec.gulu.io.db;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
abstract public class RadiusDB implements RadiusDBModel {

    public static final Factory<RadiusDB> FACTORY = new Factory<>(new Creator<RadiusDB>() {
        @Override
        public RadiusDB create(@Nullable Long id, @Nullable Double value) {
            return new AutoValue_RadiusDB(id, value);
        }
    });

    public static final RowMapper<RadiusDB> RADIUS_DB_ROW_MAPPER = FACTORY.radiusQueryMapper();
}
