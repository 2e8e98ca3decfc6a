/*
 * Describes the SQLite cities table, which holds an id and a name, together with the code that
 * writes and reads it. The DDL strings set up and tear down the table and its id index. Marshal
 * fills ContentValues, Factory builds the REPLACE and SELECT statements, and Mapper rebuilds rows
 * through the Factory's Creator. CityReplace and CityDelete hold statements compiled once against
 * a database and reused. Both Factory queries select all columns, which matches the position-based
 * reads in Mapper: column 0 is id and column 1 is name.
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

public interface CitiesDBModel {
    public static final String TABLE_NAME = "cities";

    public static final String ID = "id";

    public static final String NAME = "name";

    /**
     * id is an INTEGER PRIMARY KEY, the SQLite rowid alias, so a row written with a null id gets a
     * database-chosen id.
     */
    public static final String CREATE_TABLE = "CREATE TABLE cities (\n"
            + "    id INTEGER PRIMARY KEY,\n"
            + "    name TEXT\n"
            + ")";

    public static final String DROP_CITIES = "DROP TABLE IF EXISTS cities";

    /**
     * Fails if cities_index already exists; DROP_CITIES_INDEX uses IF EXISTS, so it can run before
     * the index is created.
     */
    public static final String CITIES_INDEX = "CREATE INDEX cities_index\n"
            + "on cities (id)";

    public static final String DROP_CITIES_INDEX = "DROP INDEX IF EXISTS cities_index";

    public static final String CITYDELETE = "DELETE FROM cities";

    @Nullable
    public abstract Long id();

    @Nullable
    public abstract String name();

    /**
     * Accumulates column values for ContentValues-based database calls. The object returned by
     * asContentValues is the internal one, so it reflects every setter call made before or after
     * it was fetched.
     */
    public static final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        /**
         * A null copy leaves the values empty; otherwise id and name are taken from it.
         */
        Marshal(@Nullable CitiesDBModel copy) {
            if (copy != null) {
                this.id(copy.id());
                this.name(copy.name());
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
    }

    public interface Creator<T extends CitiesDBModel> {
        T create(@Nullable Long id, @Nullable String name);
    }

    public static final class Mapper<T extends CitiesDBModel> implements RowMapper<T> {
        private final Factory<T> citiesDBModelFactory;

        public Mapper(Factory<T> citiesDBModelFactory) {
            this.citiesDBModelFactory = citiesDBModelFactory;
        }

        /**
         * Each column goes through isNull first, so SQL NULL reaches the Creator as null rather
         * than as 0 or an empty string.
         */
        @Override
        public T map(@NonNull Cursor cursor) {
            return citiesDBModelFactory.creator.create(
                    cursor.isNull(0) ? null : cursor.getLong(0),
                    cursor.isNull(1) ? null : cursor.getString(1)
            );
        }
    }

    public static final class Factory<T extends CitiesDBModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        @Deprecated
        public CitiesDBModel.Marshal marshal() {
            return new CitiesDBModel.Marshal(null);
        }

        @Deprecated
        public CitiesDBModel.Marshal marshal(CitiesDBModel copy) {
            return new CitiesDBModel.Marshal(copy);
        }

        /**
         * The id is inlined and the name becomes parameter ?1. For example, (12, "Tainan") gives
         * "REPLACE INTO cities (id, name) VALUES (12, ?1)" with args ["Tainan"], while a null name
         * inlines "null" and leaves args empty.
         */
        @Deprecated
        public SqlDelightStatement cityReplace(@Nullable Long id, @Nullable String name) {
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("REPLACE INTO cities (id, name) VALUES (");
            if (id == null) query.append("null"); else query.append(id);
            query.append(", ");
            if (name == null) query.append("null"); else { query.append('?').append(args.size() + 1); args.add(name); }
            query.append(")");
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
                    Collections.<String>singleton(TABLE_NAME));
        }

        public SqlDelightStatement citiesQueryAll() {
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM cities");
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
                    Collections.<String>singleton(TABLE_NAME));
        }

        /**
         * For id 12 this builds "SELECT * FROM cities WHERE id = 12". A null id builds "id =
         * null", which matches no row in SQL.
         */
        public SqlDelightStatement cityQuery(@Nullable Long id) {
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM cities WHERE id = ");
            if (id == null) query.append("null"); else query.append(id);
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
                    Collections.<String>singleton(TABLE_NAME));
        }

        /**
         * Both mapper methods return an equivalent new Mapper, since both queries return full
         * rows.
         */
        public CitiesDBModel.Mapper<T> citiesQueryAllMapper() {
            return new Mapper<>(this);
        }

        public CitiesDBModel.Mapper<T> cityQueryMapper() {
            return new Mapper<>(this);
        }
    }

    public static final class CityReplace extends SqlDelightCompiledStatement.Insert {
        public CityReplace(SQLiteDatabase database) {
            super(TABLE_NAME,
                database.compileStatement("REPLACE INTO cities (id, name) VALUES (?, ?)"));
        }

        /**
         * Sets index 1 (id) and index 2 (name) on each call, using bindNull for nulls, so reusing
         * the statement never carries over an old value.
         */
        public void bind(@Nullable Long id, @Nullable String name) {
            if (id == null) program.bindNull(1); else program.bindLong(1, id);
            if (name == null) program.bindNull(2); else program.bindString(2, name);
        }
    }

    /**
     * Compiled "DELETE FROM cities": executing it removes all rows and keeps the table.
     */
    public static final class CityDelete extends SqlDelightCompiledStatement.Delete {
        public CityDelete(SQLiteDatabase database) {
            super(TABLE_NAME,
                database.compileStatement("DELETE FROM cities"));
        }
    }
}
