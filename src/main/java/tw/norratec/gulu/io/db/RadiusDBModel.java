/*
 * Describes the SQLite table radius, which holds one nullable REAL value per INTEGER id, and
 * supplies the SQL and helpers to create, fill, read and clear it. Callers wrap a Creator in a
 * Factory. The Factory's methods build SELECT or REPLACE SqlDelightStatement objects tagged with
 * the radius table, and its Mapper turns each cursor row back into a T through that same Creator.
 * RadiusReplace and RadiusDelete hold statements precompiled against a given database, and
 * RadiusReplace needs bind before each run. Marshal gathers column values into ContentValues keyed
 * by ID and VALUE.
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

public interface RadiusDBModel {
  String TABLE_NAME = "radius";

  String ID = "id";

  String VALUE = "value";

  /**
   * id is an INTEGER PRIMARY KEY, so a REPLACE with an id that already exists replaces that row
   * instead of adding a second one.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE radius (\n"
      + "    id INTEGER PRIMARY KEY,\n"
      + "    value REAL\n"
      + ")";

  String RADIUS_INDEX = ""
      + "CREATE INDEX radius_index\n"
      + "on radius (id)";

  String DROP_RADIUS = ""
      + "DROP TABLE IF EXISTS radius";

  String DROP_RADIUS_INDEX = ""
      + "DROP INDEX IF EXISTS radius_index";

  /**
   * Removes every row but keeps the table and its index.
   */
  String RADIUSDELETE = ""
      + "Delete FROM radius";

  @Nullable
  Long id();

  @Nullable
  Double value();

  interface Creator<T extends RadiusDBModel> {
    T create(@Nullable Long id, @Nullable Double value);
  }

  final class Mapper<T extends RadiusDBModel> implements RowMapper<T> {
    private final Factory<T> radiusDBModelFactory;

    public Mapper(Factory<T> radiusDBModelFactory) {
      this.radiusDBModelFactory = radiusDBModelFactory;
    }

    /**
     * Columns are read by position, with 0 as id and 1 as value, so this depends on SELECT *
     * returning them in the CREATE_TABLE order. A SQL NULL becomes a Java null rather than a
     * numeric default.
     */
    @Override public T map(@NonNull Cursor cursor) {
      return radiusDBModelFactory.creator.create(cursor.isNull(0) ? null : cursor.getLong(0),
          cursor.isNull(1) ? null : cursor.getDouble(1)
      );
    }
  }

  final class Marshal {
    /**
     * Collects whatever id and value set. asContentValues hands back this same instance, so later
     * setter calls still change it.
     */
    protected final ContentValues contentValues = new ContentValues();

    /**
     * With a copy, both columns are filled from it, nulls included. With null, the values start
     * empty.
     */
    Marshal(@Nullable RadiusDBModel copy) {
      if (copy != null) {
        id(copy.id());
        value(copy.value());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    /**
     * Returns this so calls can be chained. A null argument stores a null entry for the column
     * instead of leaving the column out.
     */
    public Marshal id(Long id) {
      contentValues.put(ID, id);
      return this;
    }

    public Marshal value(Double value) {
      contentValues.put(VALUE, value);
      return this;
    }
  }

  final class Factory<T extends RadiusDBModel> {
    /**
     * Every Mapper this factory makes goes through this creator, so each row is built the same way
     * as any other model.
     */
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(RadiusDBModel copy) {
      return new Marshal(copy);
    }

    @Deprecated
    public SqlDelightStatement radiusReplace(@Nullable Long id, @Nullable Double value) {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder();
      // The numbers are written straight into the SQL text, so args stays empty, and a null
      // becomes the literal null. For example, id 3 and value 1.5 give REPLACE INTO radius (id,
      // value) VALUES (3, 1.5).
      query.append("REPLACE INTO radius (id, value) VALUES (");
      if (id == null) {
        query.append("null");
      } else {
        query.append(id);
      }
      query.append(", ");
      if (value == null) {
        query.append("null");
      } else {
        query.append(value);
      }
      query.append(")");
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("radius"));
    }

    public Mapper<T> radiusQueryMapper() {
      return new Mapper<T>(this);
    }

    public SqlDelightStatement radiusQuery(@Nullable Long id) {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder();
      // The id goes into the text, not into args. For example, id 7 yields SELECT * FROM radius
      // WHERE id = 7.
      query.append("SELECT * FROM radius WHERE id = ");
      if (id == null) {
        query.append("null");
      } else {
        query.append(id);
      }
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("radius"));
    }

    public SqlDelightStatement radiusQueryAll() {
      return new SqlDelightStatement("SELECT * FROM radius", new String[0], Collections.<String>singleton("radius"));
    }

    /**
     * Builds a fresh Mapper over this factory, the same as radiusQueryMapper, since both queries
     * select all columns in table order.
     */
    public Mapper<T> radiusQueryAllMapper() {
      return new Mapper<T>(this);
    }
  }

  final class RadiusReplace extends SqlDelightCompiledStatement.Insert {
    public RadiusReplace(SQLiteDatabase database) {
      // The statement is compiled once per instance. Parameter 1 is the id and parameter 2 is the
      // value, and both are filled by bind.
      super("radius", database.compileStatement("REPLACE INTO radius (id, value) VALUES (?, ?)"));
    }

    public void bind(@Nullable Long id, @Nullable Double value) {
      // A null is bound as SQL NULL because bindLong and bindDouble take primitives and cannot
      // accept one.
      if (id == null) {
        program.bindNull(1);
      } else {
        program.bindLong(1, id);
      }
      if (value == null) {
        program.bindNull(2);
      } else {
        program.bindDouble(2, value);
      }
    }
  }

  final class RadiusDelete extends SqlDelightCompiledStatement.Delete {
    public RadiusDelete(SQLiteDatabase database) {
      super("radius", database.compileStatement("Delete FROM radius"));
    }
  }
}
