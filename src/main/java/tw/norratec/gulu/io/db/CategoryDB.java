/*
 * Ties the categories helpers to a concrete AutoValue row type: FACTORY builds
 * AutoValue_CategoryDB instances, and CATEGORY_DB_ROW_MAPPER uses that factory to turn cursor rows
 * into CategoryDB objects.
 */
package tw.norratec.gulu.io.db;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class CategoryDB implements CategoriesDBModel {
    public static final Factory<CategoryDB> FACTORY = new Factory<>(new Creator<CategoryDB>() {
        @Override
        public CategoryDB create(@Nullable Long id, @Nullable String name) {
            return new AutoValue_CategoryDB(id, name);
        }
    });

    public static final RowMapper<CategoryDB> CATEGORY_DB_ROW_MAPPER = FACTORY.categoryQueryMapper();
}
