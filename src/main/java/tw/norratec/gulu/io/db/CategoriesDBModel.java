/*
 * Describes the SQLite categories table (an id and a name) and the helpers that move rows in and
 * out of it. The DDL strings create and drop the table and its index. Marshal gathers column
 * values into ContentValues, Factory builds SELECT and REPLACE statements, and Mapper turns cursor
 * rows back into model objects through the Creator that the Factory holds. CategoryReplace and
 * CategoryDelete wrap statements precompiled against a given SQLiteDatabase. Mapper reads columns
 * by position, so every query paired with it must return id first and name second, as SELECT * on
 * this table does.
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

public interface CategoriesDBModel {
    public static final String TABLE_NAME = "categories";

    public static final String ID = "id";

    public static final String NAME = "name";

    /**
     * In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so inserting a null id makes the
     * database assign a new id itself.
     */
    public static final String CREATE_TABLE = "CREATE TABLE categories (\n"
            + "    id INTEGER PRIMARY KEY,\n"
            + "    name TEXT\n"
            + ")";

    public static final String DROP_CATEGORIES = "DROP TABLE IF EXISTS categories";

    /**
     * Has no IF NOT EXISTS, so running it while categories_index exists fails;
     * DROP_CATEGORIES_INDEX is its teardown and does not fail when the index is absent.
     */
    public static final String CATEGORYIES_INDEX = "CREATE INDEX categories_index\n"
            + "on categories (id)";

    public static final String DROP_CATEGORIES_INDEX = "DROP INDEX IF EXISTS categories_index";

    public static final String CATEGORYDELETE = "DELETE FROM categories";

    @Nullable
    public abstract Long id();

    @Nullable
    public abstract String name();

    /**
     * Setters return this so calls chain. asContentValues hands back the same live instance, so
     * later setter calls still change what an earlier caller received.
     */
    public static final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        /**
         * With a non-null copy both columns are prefilled from it; with null the values stay empty
         * until setters run.
         */
        Marshal(@Nullable CategoriesDBModel copy) {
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

    public interface Creator<T extends CategoriesDBModel> {
        T create(@Nullable Long id, @Nullable String name);
    }

    public static final class Mapper<T extends CategoriesDBModel> implements RowMapper<T> {
        private final Factory<T> categoriesDBModelFactory;

        public Mapper(Factory<T> categoriesDBModelFactory) {
            this.categoriesDBModelFactory = categoriesDBModelFactory;
        }

        /**
         * A cursor NULL in either position becomes a Java null before the Creator sees it.
         */
        @Override
        public T map(@NonNull Cursor cursor) {
            return categoriesDBModelFactory.creator.create(
                    cursor.isNull(0) ? null : cursor.getLong(0),
                    cursor.isNull(1) ? null : cursor.getString(1)
            );
        }
    }

    public static final class Factory<T extends CategoriesDBModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        @Deprecated
        public CategoriesDBModel.Marshal marshal() {
            return new CategoriesDBModel.Marshal(null);
        }

        @Deprecated
        public CategoriesDBModel.Marshal marshal(CategoriesDBModel copy) {
            return new CategoriesDBModel.Marshal(copy);
        }

        /**
         * Writes the id as literal digits and binds only the name as a numbered parameter. For
         * example, (5, "Food") gives "REPLACE INTO categories (id, name) VALUES (5, ?1)" with args
         * ["Food"], and (null, null) gives "VALUES (null, null)" with no args. REPLACE removes any
         * row with the same id before inserting.
         */
        @Deprecated
        public SqlDelightStatement categoryReplace(@Nullable Long id, @Nullable String name) {
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("REPLACE INTO categories (id, name) VALUES (");
            if (id == null) query.append("null"); else query.append(id);
            query.append(", ");
            if (name == null) query.append("null"); else { query.append('?').append(args.size() + 1); args.add(name); }
            query.append(")");
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
                    Collections.<String>singleton(TABLE_NAME));
        }

        /**
         * For id 5 this builds "SELECT * FROM categories WHERE id = 5" with no bound args. A null
         * id produces "id = null", which SQL comparison never satisfies, so no row comes back.
         */
        public SqlDelightStatement categoryQuery(@Nullable Long id) {
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM categories WHERE id = ");
            if (id == null) query.append("null"); else query.append(id);
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
                    Collections.<String>singleton(TABLE_NAME));
        }

        public SqlDelightStatement categoriesQueryAll() {
            List<String> args = new ArrayList<>();
            StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM categories");
            return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
                    Collections.<String>singleton(TABLE_NAME));
        }

        /**
         * Both mapper methods return an equivalent new Mapper over this factory, because both
         * queries select the same two columns.
         */
        public CategoriesDBModel.Mapper<T> categoryQueryMapper() {
            return new Mapper<>(this);
        }

        public CategoriesDBModel.Mapper<T> categoriesQueryAllMapper() {
            return new Mapper<>(this);
        }
    }

    public static final class CategoryReplace extends SqlDelightCompiledStatement.Insert {
        public CategoryReplace(SQLiteDatabase database) {
            super(TABLE_NAME,
                database.compileStatement("REPLACE INTO categories (id, name) VALUES (?, ?)"));
        }

        /**
         * Parameter indexes are 1-based: 1 is id and 2 is name. Both are set on each call, with a
         * null going through bindNull, so no value from an earlier bind lingers when the compiled
         * statement is reused.
         */
        public void bind(@Nullable Long id, @Nullable String name) {
            if (id == null) program.bindNull(1); else program.bindLong(1, id);
            if (name == null) program.bindNull(2); else program.bindString(2, name);
        }
    }

    /**
     * Compiled form of CATEGORYDELETE: executing it clears the whole table but keeps the table and
     * its index.
     */
    public static final class CategoryDelete extends SqlDelightCompiledStatement.Delete {
        public CategoryDelete(SQLiteDatabase database) {
            super(TABLE_NAME,
                database.compileStatement("DELETE FROM categories"));
        }
    }
}
