/*
 * Supplies the concrete AutoValue model for the hotspots table: FACTORY's creator builds
 * AutoValue_HotspotsDB instances, and the shared row mapper uses them to turn id, name and city_id
 * columns into objects.
 */
package tw.norratec.gulu.io.db;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
abstract public class HotspotsDB implements HotspotsDBModel {

    public static final Factory<HotspotsDB> FACTORY = new Factory<>(new Creator<HotspotsDB>() {
        @Override
        public HotspotsDB create(@Nullable Long id, @Nullable String name,
                @Nullable Long city_id) {
            return new AutoValue_HotspotsDB(id, name, city_id);
        }
    });

    public static final RowMapper<HotspotsDB> HOTSPOTS_DB_ROW_MAPPER =
            FACTORY.hotspotQueryByCityIdMapper();

}
