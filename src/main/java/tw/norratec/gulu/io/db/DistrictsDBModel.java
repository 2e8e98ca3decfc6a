/*
 * Describes the SQLite districts table, which holds an id, a name and a city_id, along with the
 * code that moves its rows between Java and the database. The DDL strings create and drop the
 * table and its id index. Marshal fills ContentValues, and Factory builds a REPLACE statement plus
 * lookups by id and by city_id. Mapper rebuilds rows through the Factory's Creator.
 * DistrictReplace and DistrictDelete are statements compiled once per database and reused. Mapper
 * reads by position, so every paired query must return id, name and city_id in that order, which
 * SELECT * on this table does.
 */
package tw.norratec.gulu.io.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;
import com.squareup.sqldelight.SqlDelightCompiledStatement;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface DistrictsDBModel {
    public static final String TABLE_NAME = "districts";

    public static final String ID = "id";

    public static final String NAME = "name";

    public static final String CITY_ID = "city_id";

    /**
     * id is the SQLite rowid alias, so a null id on insert gets a fresh value. city_id carries no
     * declared constraint, so the schema does not check it against cities, and it has no index of
     * its own.
     */
    public static final String CREATE_TABLE = "CREATE TABLE districts (\n"
            + "    id INTEGER PRIMARY KEY,\n"
            + "    name TEXT,\n"
            + "    city_id INTEGER\n"
            + ")";

    public static final String DROP_DISTRICTS = "DROP TABLE IF EXISTS districts";

    /**
     * Indexes only id; the creation fails if districts_index already exists, while
     * DROP_DISTRICTS_INDEX tolerates its absence.
     */
    public static final String DISTRICTS_INDEX = "CREATE INDEX districts_index\n"
            + "on districts (id)";

    public static final String DROP_DISTRICTS_INDEX = "DROP INDEX IF EXISTS districts_index";

    public static final String DISTRICTDELETE = "DELETE FROM districts";

    @Nullable
    public abstract Long id();

    @Nullable
    public abstract String name();

    @Nullable
    public abstract Long city_id();

    /**
     * Collects the three column values for ContentValues-based calls; setters chain.
     * asContentValues exposes the live internal map, so setter calls made after fetching it still
     * show up.
     */
    public static final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        /**
         * With a non-null copy all three columns are prefilled; with null nothing is set until the
         * setters are called.
         */
        Marshal(@Nullable DistrictsDBModel copy) {
            if (copy != null) {
                this.id(copy.id());
                this.name(copy.name());
                this.city_id(copy.city_id());
            }
        }

        public ContentValues asContentValues() {
            return contentValues;
        }

        public Marshal id(Long id) {
            contentValues.put(ID, id);
            return this;
        }

        public Marshal name(String name) {
            contentValues.put(NAME, name);
            return this;
        }

        public Marshal city_id(Long city_id) {
            contentValues.put(CITY_ID, city_id);
            return this;
        }
    }

    public interface Creator<T extends DistrictsDBModel> {
        T create(@Nullable Long id, @Nullable String name, @Nullable Long city_id);
    }

    public static final class Mapper<T extends DistrictsDBModel> implements RowMapper<T> {
        private final Factory<T> districtsDBModelFactory;

        public Mapper(Factory<T> districtsDBModelFactory) {
            this.districtsDBModelFactory = districtsDBModelFactory;
        }

        /**
         * Column 0 is read as id, 1 as name and 2 as city_id. Any SQL NULL becomes a Java null
         * before the Creator builds the object.
         */
        @Override
        public T map(@NonNull Cursor cursor) {
            return districtsDBModelFactory.creator.create(
                    cursor.isNull(0) ? null : cursor.getLong(0),
                    cursor.isNull(1) ? null : cursor.getString(1),
                    cursor.isNull(2) ? null : cursor.getLong(2)
            );
        }
    }

    public static final class Factory<T extends DistrictsDBModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        @Deprecated
        public DistrictsDBModel.Marshal marshal() {
            return new DistrictsDBModel.Marshal(null);
        }

        @Deprecated
        public DistrictsDBModel.Marshal marshal(DistrictsDBModel copy) {
            return new DistrictsDBModel.Marshal(copy);
        }

        /**
         * id and city_id are written as literal digits, and only name is bound, as ?1. For
         * example, (7, "North", 3) gives "REPLACE INTO districts (id, name, city_id) VALUES (7,
         * ?1, 3)" with args ["North"]. With a null name the args array is empty and "null" is
         * inlined.
         */
        @Deprecated
        public SqlDelightStatement districtReplace(@Nullable Long id, @Nullable String name,
                @Nullable Long city_id) {
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("REPLACE INTO districts (id, name, city_id) VALUES (");
            if (id == null) query.append("null"); else query.append(id);
            query.append(", ");
            if (name == null) query.append("null"); else { query.append('?').append(args.size() + 1); args.add(name); }
            query.append(", ");
            if (city_id == null) query.append("null"); else query.append(city_id);
            query.append(")");
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
                    Collections.<String>singleton(TABLE_NAME));
        }

        /**
         * For id 7 this builds "SELECT * FROM districts WHERE id = 7". A null id yields "id =
         * null", which SQL never treats as true, so the result is empty.
         */
        public SqlDelightStatement districtQueryById(@Nullable Long id) {
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM districts WHERE id = ");
            if (id == null) query.append("null"); else query.append(id);
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
                    Collections.<String>singleton(TABLE_NAME));
        }

        /**
         * Lists a city's districts. For city_id 3 the SQL is "SELECT * FROM districts WHERE
         * city_id = 3", with no bound args. A null city_id matches no rows, including rows whose
         * city_id is NULL, because "= null" is never true.
         */
        public SqlDelightStatement districtQueryByCityId(@Nullable Long city_id) {
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM districts WHERE city_id = ");
            if (city_id == null) query.append("null"); else query.append(city_id);
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
                    Collections.<String>singleton(TABLE_NAME));
        }

        /**
         * Both mapper methods return an equivalent new Mapper, because both queries return full
         * rows in column order.
         */
        public DistrictsDBModel.Mapper<T> districtQueryByIdMapper() {
            return new Mapper<>(this);
        }

        public DistrictsDBModel.Mapper<T> districtQueryByCityIdMapper() {
            return new Mapper<>(this);
        }
    }

    public static final class DistrictReplace extends SqlDelightCompiledStatement.Insert {
        public DistrictReplace(SQLiteDatabase database) {
            super(TABLE_NAME,
                database.compileStatement("REPLACE INTO districts (id, name, city_id) VALUES (?, ?, ?)"));
        }

        /**
         * Indexes are 1-based: 1 is id, 2 is name and 3 is city_id. All three are set on each
         * call, with nulls going through bindNull, so no value from a previous bind survives
         * reuse.
         */
        public void bind(@Nullable Long id, @Nullable String name, @Nullable Long city_id) {
            if (id == null) program.bindNull(1); else program.bindLong(1, id);
            if (name == null) program.bindNull(2); else program.bindString(2, name);
            if (city_id == null) program.bindNull(3); else program.bindLong(3, city_id);
        }
    }

    /**
     * Compiled form of DISTRICTDELETE: executing it clears every district row but keeps the table
     * and its index.
     */
    public static final class DistrictDelete extends SqlDelightCompiledStatement.Delete {
        public DistrictDelete(SQLiteDatabase database) {
            super(TABLE_NAME,
                database.compileStatement("DELETE FROM districts"));
        }
    }
}
