/*
 * Describes the hotspots table, in which each row holds an id, a name and a city id, along with
 * the code that reads and writes it. Mapper converts cursor rows to models through the Creator
 * held by Factory, Marshal collects ContentValues, and Factory also assembles query and REPLACE
 * statements as SQL text. HotspotsReplace and HotspotDelete wrap precompiled statements that can
 * be executed repeatedly. No column needs an adapter, so Factory holds only the creator.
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

public interface HotspotsDBModel {
    String TABLE_NAME = "hotspots";

    String ID = "id";

    String NAME = "name";

    String CITY_ID = "city_id";

    /**
     * id is INTEGER PRIMARY KEY, so in SQLite it is the rowid. A REPLACE with an existing id
     * overwrites that row, and a REPLACE with a null id gets a new id assigned.
     */
    String CREATE_TABLE = ""
            + "CREATE TABLE "+TABLE_NAME+" (\n"
            + "    id INTEGER PRIMARY KEY,\n"
            + "    name TEXT,\n"
            + "    city_id INTEGER\n"
            + ")";

    String DROP_HOTSPOTS = "DROP TABLE IF EXISTS "+TABLE_NAME;

    /**
     * The index name is derived from TABLE_NAME, giving hotspots_index; DROP_HOTSPOTS_INDEX builds
     * the same name, so the two stay in step.
     */
    String HOTSPOTS_INDEX = ""
            + "CREATE INDEX "+TABLE_NAME+"_index\n"
            + "on "+TABLE_NAME+" (id)";

    String DROP_HOTSPOTS_INDEX = "DROP INDEX IF EXISTS "+TABLE_NAME+"_index";

    /**
     * Has no WHERE clause, so it removes every hotspot row; HotspotDelete compiles this text.
     */
    String HOTSPOTDELETE = "DELETE FROM "+TABLE_NAME;

    @Nullable
    Long id();

    @Nullable
    String name();

    @Nullable
    Long city_id();

    interface Creator<T extends HotspotsDBModel> {
        T create(@Nullable Long id, @Nullable String name, @Nullable Long city_id);
    }

    final class Mapper<T extends HotspotsDBModel> implements RowMapper<T> {
        private final Factory<T> hotspotsDBModelFactory;

        public Mapper(Factory<T> hotspotsDBModelFactory) {
            this.hotspotsDBModelFactory = hotspotsDBModelFactory;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Reads positions 0, 1 and 2 as id, name and city_id, in CREATE_TABLE order. The
            // isNull checks turn a SQL NULL into a Java null rather than a primitive default.
            return hotspotsDBModelFactory.creator.create(cursor.isNull(0)
                    ? null
                    : cursor
                    .getLong(0), cursor.isNull(1)
                    ? null
                    : cursor
                    .getString(1), cursor.isNull(2)
                    ? null
                    : cursor
                    .getLong(2));
        }
    }

    /**
     * Fills ContentValues keyed by the literal column names. A non-null copy pre-loads all three
     * columns, while null leaves them empty until setters are called.
     */
    final class Marshal {
        protected final ContentValues contentValues = new ContentValues();


        Marshal(@Nullable HotspotsDBModel copy
        ) {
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
            contentValues.put("id", id);
            return this;
        }

        public Marshal name(String name) {
            contentValues.put("name", name);
            return this;
        }

        public Marshal city_id(Long city_id) {
            contentValues.put("city_id", city_id);
            return this;
        }
    }

    final class Factory<T extends HotspotsDBModel> {
        public final Creator<T> creator;


        public Factory(Creator<T> creator
        ) {
            this.creator = creator;
        }

        @Deprecated
        public Marshal marshal() {
            return new Marshal(null
            );
        }

        @Deprecated
        public Marshal marshal(HotspotsDBModel copy
        ) {
            return new Marshal(copy
            );
        }

        /**
         * Only name becomes a placeholder; id and city_id are written into the SQL as literals,
         * and nulls as the keyword null. For example, (5, "park", null) gives VALUES (5, ?1, null)
         * with args [park].
         */
        @Deprecated
        public SqlDelightStatement hotspotsReplace(@Nullable Long id, @Nullable String name,
                @Nullable Long city_id) {
            List<String> _argsList = new ArrayList<>();
            int _argIndex = 1;
            StringBuilder _query = new StringBuilder();
            _query.append(""
                    + "REPLACE INTO "+TABLE_NAME+" (id, name, city_id) "
                    + "VALUES (");

            if (id == null) {
                _query.append("null");
            } else {
                _query.append(id);
            }
            _query.append(", ");

            if (name == null) {
                _query.append("null");
            } else {
                _query.append('?').append(_argIndex++);
                _argsList.add(name);
            }
            _query.append(", ");

            if (city_id == null) {
                _query.append("null");
            } else {
                _query.append(city_id);
            }
            _query.append(")");

            return new SqlDelightStatement(_query.toString(), _argsList.toArray(new String[_argsList
                    .size()]), Collections.singleton(TABLE_NAME));
        }

        /**
         * city_id is inlined, so the query has no args. A null city_id yields city_id = null,
         * which matches no rows in SQL, so hotspots without a city cannot be fetched through this
         * method.
         */
        public SqlDelightStatement hotspotQueryByCityId(@Nullable Long city_id) {
            List<String> _argsList = new ArrayList<>();
            StringBuilder _query = new StringBuilder();
            _query.append("SELECT * FROM "+TABLE_NAME+" WHERE city_id = ");
            if (city_id == null) {
                _query.append("null");
            } else {
                _query.append(city_id);
            }
            return new SqlDelightStatement(_query.toString(), _argsList.toArray(new String[_argsList
                    .size()]), Collections.singleton(TABLE_NAME));
        }

        /**
         * Same shape as hotspotQueryByCityId but filters on the primary key, so it gives at most
         * one row; a null id likewise returns nothing.
         */
        public SqlDelightStatement hotspotQueryById(@Nullable Long id) {
            List<String> _argsList = new ArrayList<>();
            StringBuilder _query = new StringBuilder();
            _query.append("SELECT * FROM "+TABLE_NAME+" WHERE id = ");
            if (id == null) {
                _query.append("null");
            } else {
                _query.append(id);
            }
            return new SqlDelightStatement(_query.toString(), _argsList.toArray(new String[_argsList
                    .size()]), Collections.singleton(TABLE_NAME));
        }

        /**
         * Both mapper methods return an identical Mapper, because both queries select every column
         * in table order.
         */
        public Mapper<T> hotspotQueryByCityIdMapper() {
            return new Mapper<T>(this);
        }

        public Mapper<T> hotspotQueryByIdMapper() {
            return new Mapper<T>(this);
        }
    }

    /**
     * Prepared REPLACE reused across rows. Each bind sets all three parameters and binds NULL
     * explicitly, so no value from a previous row remains.
     */
    final class HotspotsReplace extends SqlDelightCompiledStatement.Insert {
        public HotspotsReplace(SQLiteDatabase database) {
            super(TABLE_NAME, database.compileStatement("REPLACE INTO "+TABLE_NAME+" (id, name, "
                    + "city_id) VALUES (?, ?, ?)"));
        }

        public void bind(@Nullable Long id, @Nullable String name, @Nullable Long city_id) {
            if (id == null) {
                program.bindNull(1);
            } else {
                program.bindLong(1, id);
            }

            if (name == null) {
                program.bindNull(2);
            } else {
                program.bindString(2, name);
            }

            if (city_id == null) {
                program.bindNull(3);
            } else {
                program.bindLong(3, city_id);
            }
        }
    }

    /**
     * Compiled form of HOTSPOTDELETE; it has no parameters, so it runs without a bind and empties
     * the table.
     */
    final class HotspotDelete extends SqlDelightCompiledStatement.Delete {
        public HotspotDelete(SQLiteDatabase database) {
            super(TABLE_NAME, database
                    .compileStatement(HOTSPOTDELETE));
        }

    }

}
