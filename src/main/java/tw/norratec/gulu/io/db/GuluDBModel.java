/*
 * Describes a versions table that stores one integer value per text key. Besides the DDL strings,
 * Marshal fills ContentValues and Mapper rebuilds whole rows through the Factory's Creator. The
 * Factory also provides a single-key lookup, get_version, and its mapper. These two are a pair:
 * the query selects only the value column, and get_versionMapper reads just that one column as a
 * Long.
 */
package tw.norratec.gulu.io.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface GuluDBModel {
    public static final String TABLE_NAME = "versions";

    public static final String KEY = "key";

    public static final String VALUE = "value";

    /**
     * key is the TEXT primary key, so a plain INSERT with an existing key fails its uniqueness
     * check.
     */
    public static final String CREATE_TABLE = "CREATE TABLE versions (\n"
            + "    key TEXT PRIMARY KEY,\n"
            + "    value INTEGER\n"
            + ")";

    public static final String DROP_VERSION = "DROP TABLE IF EXISTS versions";

    @Nullable
    public abstract String key();

    @Nullable
    public abstract Long value();

    public static final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        Marshal(@Nullable GuluDBModel copy) {
            if (copy != null) {
                this.key(copy.key());
                this.value(copy.value());
            }
        }

        public ContentValues asContentValues() {
            return contentValues;
        }

        public Marshal key(String key) {
            contentValues.put(KEY, key);
            return this;
        }

        public Marshal value(Long value) {
            contentValues.put(VALUE, value);
            return this;
        }
    }

    public interface Creator<T extends GuluDBModel> {
        T create(@Nullable String key, @Nullable Long value);
    }

    public static final class Mapper<T extends GuluDBModel> implements RowMapper<T> {
        private final Factory<T> guluDBModelFactory;

        public Mapper(Factory<T> guluDBModelFactory) {
            this.guluDBModelFactory = guluDBModelFactory;
        }

        /**
         * Reads column 0 as the key text and column 1 as the value. It therefore fits queries that
         * return both columns in table order, not the one-column result of get_version.
         */
        @Override
        public T map(@NonNull Cursor cursor) {
            return guluDBModelFactory.creator.create(
                    cursor.isNull(0) ? null : cursor.getString(0),
                    cursor.isNull(1) ? null : cursor.getLong(1)
            );
        }
    }

    public static final class Factory<T extends GuluDBModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        @Deprecated
        public GuluDBModel.Marshal marshal() {
            return new GuluDBModel.Marshal(null);
        }

        @Deprecated
        public GuluDBModel.Marshal marshal(GuluDBModel copy) {
            return new GuluDBModel.Marshal(copy);
        }

        /**
         * The key is bound as ?1 rather than inlined, so text containing quotes needs no escaping.
         * For "abc" the SQL ends "WHERE versions.key = ?1" with args ["abc"]. A null key inlines
         * "null", which matches no row.
         */
        public SqlDelightStatement get_version(@Nullable String key) {
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("SELECT value\n");
            query.append("FROM versions\n");
            query.append("WHERE versions.key = ");
            if (key == null) query.append("null"); else { query.append('?').append(args.size() + 1); args.add(key); }
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
                    Collections.<String>singleton(TABLE_NAME));
        }

        /**
         * Builds a new anonymous mapper on each call. It returns null when the stored value is SQL
         * NULL.
         */
        public RowMapper<Long> get_versionMapper() {
            return new RowMapper<Long>() {
                @Override
                public Long map(Cursor cursor) {
                    return cursor.isNull(0) ? null : cursor.getLong(0);
                }
            };
        }
    }
}
