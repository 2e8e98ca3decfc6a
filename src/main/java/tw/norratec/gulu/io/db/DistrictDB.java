/*
 * Ties the districts helpers to a concrete AutoValue type: FACTORY builds AutoValue_DistrictDB
 * from id, name and city_id. The row mapper comes from districtQueryByCityIdMapper, but it reads
 * whole rows, so it fits the by-id query as well.
 */
package tw.norratec.gulu.io.db;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class DistrictDB implements DistrictsDBModel {

    public static final Factory<DistrictDB> FACTORY = new Factory<>(new Creator<DistrictDB>() {
        @Override
        public DistrictDB create(@Nullable Long id, @Nullable String name, @Nullable Long city_id) {
            return new AutoValue_DistrictDB(id, name, city_id);
        }
    });

    public static final RowMapper<DistrictDB> DISTRICT_DB_ROW_MAPPER = FACTORY.districtQueryByCityIdMapper();
}
