/*
 * Describes the price_ranges table of id and name pairs, along with the code that reads and writes
 * it. Factory keeps the Creator that Mapper calls for each cursor row, builds query and REPLACE
 * statements as SQL text, and hands out Mapper instances. Marshal gathers ContentValues.
 * PriceRangeReplace and PriceRangeDelete hold statements that the database compiles once and that
 * can then be executed repeatedly.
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

public interface PriceRangeModel {
    String TABLE_NAME = "price_ranges";

    String ID = "id";

    String NAME = "name";

    /**
     * id is INTEGER PRIMARY KEY, so in SQLite it is the rowid, and a REPLACE with an existing id
     * overwrites that row.
     */
    String CREATE_TABLE = ""
            + "CREATE TABLE "+TABLE_NAME+" (\n"
            + "    id INTEGER PRIMARY KEY,\n"
            + "    name TEXT\n"
            + ")";

    String DROP_PRICE_RANGES = "DROP TABLE IF EXISTS "+TABLE_NAME;

    String PRICE_RANGES_INDEX = ""
            + "CREATE INDEX "+TABLE_NAME+"_index\n"
            + "on "+TABLE_NAME+" (id)";

    String DROP_PRICE_RANGES_INDEX = "DROP INDEX IF EXISTS "+TABLE_NAME+"_index";

    /**
     * Unfiltered delete that clears every price range; PriceRangeDelete compiles it.
     */
    String PRICERANGEDELETE = "DELETE FROM "+TABLE_NAME;

    @Nullable
    Long id();

    @Nullable
    String name();

    interface Creator<T extends PriceRangeModel> {
        T create(@Nullable Long id, @Nullable String name);
    }

    final class Mapper<T extends PriceRangeModel> implements RowMapper<T> {
        private final Factory<T> priceRangeModelFactory;

        public Mapper(Factory<T> priceRangeModelFactory) {
            this.priceRangeModelFactory = priceRangeModelFactory;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Reads position 0 as id and position 1 as name, matching CREATE_TABLE. isNull is
            // checked first, so a SQL NULL id becomes a Java null rather than 0 from getLong.
            return priceRangeModelFactory.creator.create(cursor.isNull(0)
                    ? null
                    : cursor
                    .getLong(0), cursor.isNull(1)
                    ? null
                    : cursor
                    .getString(1));
        }
    }

    final class Marshal {
        protected final ContentValues contentValues = new ContentValues();


        /**
         * A non-null copy pre-loads both columns so that callers override only what changes; null
         * leaves the values empty.
         */
        Marshal(@Nullable PriceRangeModel copy
        ) {
            if (copy != null) {
                this.id(copy.id());

                this.name(copy.name());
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
    }

    final class Factory<T extends PriceRangeModel> {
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
        public Marshal marshal(PriceRangeModel copy
        ) {
            return new Marshal(copy
            );
        }

        /**
         * id is inlined as a literal and only name becomes ?1. For (3, "mid") the text is VALUES
         * (3, ?1) with args [mid]; for (null, null) it is VALUES (null, null) with no args, and
         * SQLite assigns the id.
         */
        @Deprecated
        public SqlDelightStatement priceRangeReplace(@Nullable Long id, @Nullable String name) {
            List<String> _argsList = new ArrayList<>();
            int _argIndex = 1;
            StringBuilder _query = new StringBuilder();
            _query.append(""
                    + "REPLACE INTO "+TABLE_NAME+" (id, name) "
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
            _query.append(")");

            return new SqlDelightStatement(_query.toString(), _argsList.toArray(new String[_argsList
                    .size()]), Collections.singleton(TABLE_NAME));
        }

        /**
         * A null id gives id = null, which matches nothing; otherwise the query returns at most
         * one row, because id is the primary key.
         */
        public SqlDelightStatement priceRangeQuery(@Nullable Long id) {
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

        public Mapper<T> priceRangeQueryMapper() {
            return new Mapper<T>(this);
        }

        /**
         * Has no ORDER BY, so rows come back in whatever order SQLite returns them.
         */
        public SqlDelightStatement priceRangesQueryAll() {
            List<String> _argsList = new ArrayList<>();
            StringBuilder _query = new StringBuilder();
            _query.append("SELECT * FROM "+TABLE_NAME);

            return new SqlDelightStatement(_query.toString(), _argsList.toArray(new String[_argsList
                    .size()]), Collections.singleton(TABLE_NAME));
        }

        /**
         * Gives the same kind of Mapper as priceRangeQueryMapper, since both statements select all
         * columns in table order.
         */
        public Mapper<T> priceRangesQueryAllMapper() {
            return new Mapper<T>(this);
        }
    }

    final class PriceRangeDelete extends SqlDelightCompiledStatement.Delete {
        public PriceRangeDelete(SQLiteDatabase database) {
            super(TABLE_NAME, database
                    .compileStatement(PRICERANGEDELETE));
        }
    }

    /**
     * Binds id and name to parameters 1 and 2. Nulls are bound explicitly, so nothing carries over
     * from a previous bind.
     */
    final class PriceRangeReplace extends SqlDelightCompiledStatement.Insert {
        public PriceRangeReplace(SQLiteDatabase database) {
            super(TABLE_NAME, database.compileStatement("REPLACE INTO "+TABLE_NAME+" (id, name) "
                    + "VALUES (?, ?)"));
        }

        public void bind(@Nullable Long id, @Nullable String name) {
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
        }
    }
}
