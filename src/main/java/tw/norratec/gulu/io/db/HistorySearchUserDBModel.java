/*
 * Describes the user search-history table and the code that reads and writes it. Mapper turns a
 * cursor row into a model through the Creator held by a Factory. Marshal fills ContentValues, and
 * Factory also assembles statements as SQL text, while the two nested compiled-statement classes
 * reuse one prepared SQLiteStatement. Factory, Mapper, Marshal and UserHistorySearchReplace share
 * one ColumnAdapter that converts updated_at between a Calendar and the stored long, so reads
 * decode with the same adapter that writes encoded with. Mapper reads columns by position 0 to 6,
 * which relies on the CREATE TABLE column order.
 */
package tw.norratec.gulu.io.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.ColumnAdapter;
import com.squareup.sqldelight.RowMapper;
import com.squareup.sqldelight.SqlDelightCompiledStatement;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public interface HistorySearchUserDBModel {
    String TABLE_NAME = "user_history_search";

    String ID = "id";

    String TYPE = "type";

    String NAME = "name";

    String PHOTO_ID = "photo_id";

    String PHOTO_URL = "photo_url";

    String INTRO = "intro";

    String UPDATED_AT = "updated_at";

    /**
     * Rows are keyed by the pair (id, type), so one id can appear once per type. A REPLACE with an
     * existing pair overwrites that row instead of adding one. updated_at is the only NOT NULL
     * column, which is why Mapper reads it without a null check.
     */
    String CREATE_TABLE = ""
            + "CREATE TABLE user_history_search (\n"
            + "    id TEXT,\n"
            + "    type INTEGER,\n"
            + "    name TEXT,\n"
            + "    photo_id INTEGER,\n"
            + "    photo_url TEXT,\n"
            + "    intro TEXT,\n"
            + "    updated_at INTEGER NOT NULL,\n"
            + "    PRIMARY KEY (id, type)\n"
            + ")";

    /**
     * Covers the id column that the delete statements below filter on without a type.
     */
    String USER_INDEX = ""
            + "CREATE INDEX user_history_search_index\n"
            + "on user_history_search(id)";

    /**
     * IF EXISTS lets the drop succeed even when the table is absent, so it can run unconditionally
     * before CREATE_TABLE.
     */
    String DROP_USER_HISTORY_SEARCH = "DROP TABLE IF EXISTS user_history_search";

    String DROP_USER_HISTORY_SEARCH_INDEX = "DROP INDEX IF EXISTS user_history_search_index";

    @Nullable
    String id();

    @Nullable
    Long type();

    @Nullable
    String name();

    @Nullable
    Long photo_id();

    @Nullable
    String photo_url();

    @Nullable
    String intro();

    /**
     * The only accessor typed non-null, matching the NOT NULL column; the value is stored as the
     * long produced by the factory's ColumnAdapter, not as a Calendar.
     */
    @NonNull
    Calendar updated_at();

    /**
     * Mapper invokes this with one value per column, in table order; the concrete model class
     * supplies it to the Factory.
     */
    interface Creator<T extends HistorySearchUserDBModel> {
        T create(@Nullable String id, @Nullable Long type, @Nullable String name,
                @Nullable Long photo_id,
                @Nullable String photo_url, @Nullable String intro,
                @NonNull Calendar updated_at);
    }

    /**
     * Builds models from rows of SELECT * queries by reading columns by position, so it depends on
     * the cursor having the seven columns in CREATE_TABLE order.
     */
    final class Mapper<T extends HistorySearchUserDBModel> implements RowMapper<T> {
        private final Factory<T> historySearchUserDBModelFactory;

        public Mapper(Factory<T> historySearchUserDBModelFactory) {
            this.historySearchUserDBModelFactory = historySearchUserDBModelFactory;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Each nullable column is checked with isNull first, so a SQL NULL becomes a Java null
            // rather than a primitive default from getLong. Column 6 skips the check because the
            // schema forbids NULL there, and its long is decoded back to a Calendar by the
            // factory's adapter.
            return historySearchUserDBModelFactory.creator.create(cursor.isNull(0)
                            ? null
                            : cursor
                    .getString(0), cursor.isNull(1)
                            ? null
                            : cursor
                    .getLong(1), cursor.isNull(2)
                            ? null
                            : cursor
                    .getString(2), cursor.isNull(3)
                            ? null
                            : cursor
                    .getLong(3), cursor.isNull(4)
                            ? null
                            : cursor
                    .getString(4), cursor.isNull(5)
                            ? null
                            : cursor
                    .getString(5), historySearchUserDBModelFactory.updated_atAdapter.decode(cursor
                    .getLong(6)));
        }
    }

    /**
     * Collects column values into ContentValues, the form that SQLiteDatabase insert and update
     * calls take. Each setter returns this so calls chain, keys are the literal column names, and
     * updated_at goes through the adapter given at construction.
     */
    final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        private final ColumnAdapter<Calendar, Long> updated_atAdapter;

        /**
         * With a non-null copy, every column is pre-filled from that model, so callers override
         * only the fields that change. With null, the values start empty and only the columns set
         * later are written.
         */
        Marshal(@Nullable HistorySearchUserDBModel copy,
                ColumnAdapter<Calendar, Long> updated_atAdapter) {
            this.updated_atAdapter = updated_atAdapter;
            if (copy != null) {
                this.id(copy.id());

                this.type(copy.type());

                this.name(copy.name());

                this.photo_id(copy.photo_id());

                this.photo_url(copy.photo_url());

                this.intro(copy.intro());

                this.updated_at(copy.updated_at());
            }
        }

        public ContentValues asContentValues() {
            return contentValues;
        }

        public Marshal id(String id) {
            contentValues.put("id", id);
            return this;
        }

        public Marshal type(Long type) {
            contentValues.put("type", type);
            return this;
        }

        public Marshal name(String name) {
            contentValues.put("name", name);
            return this;
        }

        public Marshal photo_id(Long photo_id) {
            contentValues.put("photo_id", photo_id);
            return this;
        }

        public Marshal photo_url(String photo_url) {
            contentValues.put("photo_url", photo_url);
            return this;
        }

        public Marshal intro(String intro) {
            contentValues.put("intro", intro);
            return this;
        }

        /**
         * Stores the adapter's encoded long rather than the Calendar; values round-trip only if
         * Mapper decodes with an adapter that inverts this one.
         */
        public Marshal updated_at(@NonNull Calendar updated_at) {
            contentValues.put("updated_at", updated_atAdapter.encode(updated_at));
            return this;
        }
    }

    /**
     * Holds the creator and adapter that Mapper and Marshal read; it keeps no per-query state, so
     * one instance per model type can serve all calls.
     */
    final class Factory<T extends HistorySearchUserDBModel> {
        public final Creator<T> creator;

        public final ColumnAdapter<Calendar, Long> updated_atAdapter;

        public Factory(Creator<T> creator,
                ColumnAdapter<Calendar, Long> updated_atAdapter) {
            this.creator = creator;
            this.updated_atAdapter = updated_atAdapter;
        }

        @Deprecated
        public Marshal marshal() {
            return new Marshal(null, updated_atAdapter);
        }

        @Deprecated
        public Marshal marshal(HistorySearchUserDBModel copy) {
            return new Marshal(copy, updated_atAdapter);
        }

        /**
         * Builds the REPLACE text by hand. String arguments become numbered placeholders, while
         * Long values and the encoded updated_at are written into the SQL as literals, and nulls
         * as the keyword null. The counter advances only for non-null strings, so numbering has no
         * gaps. For example, id "a", type 2, name null, photo_id null, photo_url "u" and intro
         * null give VALUES (?1, 2, null, null, ?2, null, <encoded time>) with args [a, u].
         */
        @Deprecated
        public SqlDelightStatement userHistorySearchReplace(@Nullable String user_id,
                @Nullable Long type,
                @Nullable String name, @Nullable Long photo_id, @Nullable String photo_url,
                @Nullable String intro,
                @NonNull Calendar updated_at) {
            List<String> _argsList = new ArrayList<>();
            int _argIndex = 1;
            StringBuilder _query = new StringBuilder();
            _query.append(
                    "REPLACE INTO user_history_search(id, type, name, photo_id, photo_url, intro, updated_at)\n"
                            + "VALUES (");

            if (user_id == null) {
                _query.append("null");
            } else {
                _query.append('?').append(_argIndex++);
                _argsList.add(user_id);
            }
            _query.append(", ");

            if (type == null) {
                _query.append("null");
            } else {
                _query.append(type);
            }
            _query.append(", ");

            if (name == null) {
                _query.append("null");
            } else {
                _query.append('?').append(_argIndex++);
                _argsList.add(name);
            }
            _query.append(", ");

            if (photo_id == null) {
                _query.append("null");
            } else {
                _query.append(photo_id);
            }
            _query.append(", ");

            if (photo_url == null) {
                _query.append("null");
            } else {
                _query.append('?').append(_argIndex++);
                _argsList.add(photo_url);
            }
            _query.append(", ");

            if (intro == null) {
                _query.append("null");
            } else {
                _query.append('?').append(_argIndex++);
                _argsList.add(intro);
            }
            _query.append(", ");

            _query.append(this.updated_atAdapter.encode(updated_at));
            _query.append(")");

            return new SqlDelightStatement(_query.toString(), _argsList.toArray(new String[_argsList
                    .size()]), Collections.singleton(TABLE_NAME));
        }

        /**
         * Deletes every row whose id is in the array, across all types. One placeholder is emitted
         * per element, so three ids give IN (?1, ?2, ?3) with the ids as args in order, and an
         * empty array yields IN (). The array must be non-null, since its length is read without a
         * check.
         */
        public SqlDelightStatement userHistorySearchDelete(
                @Nullable String[] user_ids) {
            List<String> _argsList = new ArrayList<>();
            int _argIndex = 1;
            StringBuilder _query = new StringBuilder();
            _query.append("DELETE FROM user_history_search WHERE id IN ");
            _query.append('(');
            for (int _typesIndex = 0; _typesIndex < user_ids.length; _typesIndex++) {
                if (_typesIndex != 0)
                    _query.append(", ");
                _query.append('?').append(_argIndex++);
                _argsList.add(user_ids[_typesIndex]);
            }
            _query.append(')');
            return new SqlDelightStatement(_query.toString(), _argsList.toArray(new String[_argsList
                    .size()]),
                    Collections.singleton(TABLE_NAME));
        }

        /**
         * Returns all rows sorted on the stored updated_at long, largest first; it takes no
         * arguments, so the args array is empty.
         */
        public SqlDelightStatement userHistorySearchQuery() {
            List<String> _argsList = new ArrayList<>();
            StringBuilder _query = new StringBuilder();
            _query.append("SELECT * FROM user_history_search ORDER BY updated_at DESC");

            return new SqlDelightStatement(_query.toString(), _argsList.toArray(new String[_argsList
                    .size()]), Collections.singleton(TABLE_NAME));
        }

        /**
         * Removes the rows for the id under every type. A null id produces id = (null), which
         * matches no row, because a comparison with NULL in SQL is never true.
         */
        @Deprecated
        public SqlDelightStatement userHistorySearchDeleteById(
                @Nullable String user_id) {
            List<String> _argsList = new ArrayList<>();
            int _argIndex = 1;
            StringBuilder _query = new StringBuilder();
            _query.append("DELETE FROM user_history_search WHERE id = (");
            if (user_id == null) {
                _query.append("null");
            } else {
                _query.append('?').append(_argIndex++);
                _argsList.add(user_id);
            }
            _query.append(")");
            return new SqlDelightStatement(_query.toString(), _argsList.toArray(new String[_argsList
                    .size()]),
                    Collections.singleton(TABLE_NAME));
        }

        /**
         * Each call creates a new Mapper bound to this factory's creator and adapter.
         */
        public Mapper<T> userHistorySearchQueryMapper() {
            return new Mapper<T>(this);
        }
    }

    /**
     * Compiled once against the database and re-bound per id. bind must be called before each
     * execution, and a null id binds NULL, which, as with the string form, deletes nothing.
     */
    final class UserHistorySearchDeleteById extends SqlDelightCompiledStatement.Delete {
        public UserHistorySearchDeleteById(SQLiteDatabase database) {
            super(TABLE_NAME, database
                    .compileStatement("DELETE FROM " + TABLE_NAME + " WHERE id = (?)"));
        }

        public void bind(@Nullable String user_id) {
            if (user_id == null) {
                program.bindNull(1);
            } else {
                program.bindString(1, user_id);
            }
        }
    }

    /**
     * Prepared form of the REPLACE. All seven values go through bindings, including the longs that
     * userHistorySearchReplace inlines, so the same SQL text is reused for every row.
     */
    final class UserHistorySearchReplace extends SqlDelightCompiledStatement.Insert {
        private final Factory<? extends HistorySearchUserDBModel> historySearchUserDBModelFactory;

        public UserHistorySearchReplace(SQLiteDatabase database,
                Factory<? extends HistorySearchUserDBModel> historySearchUserDBModelFactory) {
            super(TABLE_NAME, database.compileStatement(""
                    + "REPLACE INTO " + TABLE_NAME + "(id, type, name, photo_id, photo_url, "
                    + "intro, updated_at)\n"
                    + "VALUES (?, ?, ?, ?, ?, ?, ?)"));
            this.historySearchUserDBModelFactory = historySearchUserDBModelFactory;
        }

        public void bind(@Nullable String user_id, @Nullable Long type, @Nullable String name,
                @Nullable Long photo_id,
                @Nullable String photo_url, @Nullable String intro,
                @NonNull Calendar updated_at) {
            // Parameter numbers 1 to 7 follow the column list in the statement. Nulls are bound
            // explicitly because SQLiteStatement keeps earlier bindings, so a value from a
            // previous row would otherwise carry over.
            if (user_id == null) {
                program.bindNull(1);
            } else {
                program.bindString(1, user_id);
            }

            if (type == null) {
                program.bindNull(2);
            } else {
                program.bindLong(2, type);
            }

            if (name == null) {
                program.bindNull(3);
            } else {
                program.bindString(3, name);
            }

            if (photo_id == null) {
                program.bindNull(4);
            } else {
                program.bindLong(4, photo_id);
            }

            if (photo_url == null) {
                program.bindNull(5);
            } else {
                program.bindString(5, photo_url);
            }

            if (intro == null) {
                program.bindNull(6);
            } else {
                program.bindString(6, intro);
            }

            // updated_at has no null branch; it is encoded with the factory's adapter so that
            // Mapper can decode it back.
            program.bindLong(7, this.historySearchUserDBModelFactory.updated_atAdapter.encode
                    (updated_at));
        }
    }
}
