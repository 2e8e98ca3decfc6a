/*
 * Defines the shop_history_search table and every way the code reads, writes and removes its rows.
 * Factory is the hub: it pairs a Creator, which builds the row object, with a Calendar-to-Long
 * adapter for updated_at. Mappers, marshals, compiled statements and string-built statements reach
 * that adapter through it. Reads go through SELECT * and Mapper by column position. Writes go
 * through ContentValues from Marshal, the precompiled replace and delete classes, or Factory
 * methods that build SQL text with values written in. The column order in CREATE_TABLE is the
 * order every positional read and bind assumes.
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

import java.util.Calendar;

public interface HistorySearchShopDBModel {
  String TABLE_NAME = "shop_history_search";

  String ID = "id";

  String TYPE = "type";

  String NAME = "name";

  String BRANCH = "branch";

  String PHOTO_ID = "photo_id";

  String PHOTO_URL = "photo_url";

  String ADDRESS = "address";

  String PHONE = "phone";

  String UPDATED_AT = "updated_at";

  /**
   * Indexes id alone, which matches the deletes here that filter on id without type.
   */
  String SHOP_INDEX = "CREATE INDEX shop_history_search_index\n" +
      "on shop_history_search (id)";

  String DROP_SHOP_HISTORY_SEARCH = "DROP TABLE IF EXISTS shop_history_search";

  String DROP_SHOP_HISTORY_SEARCH_INDEX = "DROP INDEX IF EXISTS shop_history_search_index";

  /**
   * The key is the pair (id, type), so one id may appear once per type, and REPLACE overwrites the
   * row with the same pair. updated_at is the only NOT NULL column, matching the only non-null
   * accessor and the unchecked decode in Mapper.
   */
  String CREATE_TABLE = "CREATE TABLE shop_history_search (\n"
      + "    id INTEGER,\n"
      + "    type INTEGER,\n"
      + "    name TEXT,\n"
      + "    branch TEXT,\n"
      + "    photo_id INTEGER,\n"
      + "    photo_url TEXT,\n"
      + "    address TEXT,\n"
      + "    phone TEXT,\n"
      + "    updated_at INTEGER NOT NULL,\n"
      + "    PRIMARY KEY (id, type)\n"
      + ")";

  @Nullable Long id();

  @Nullable Long type();

  @Nullable String name();

  @Nullable String branch();

  @Nullable Long photo_id();

  @Nullable String photo_url();

  @Nullable String address();

  @Nullable String phone();

  @NonNull Calendar updated_at();

  /**
   * Receives the nine columns in table order. The record class passes its AutoValue constructor
   * here.
   */
  interface Creator<T extends HistorySearchShopDBModel> {
    T create(@Nullable Long id, @Nullable Long type, @Nullable String name,
        @Nullable String branch, @Nullable Long photoId, @Nullable String photoUrl,
        @Nullable String address, @Nullable String phone, @NonNull Calendar updatedAt);
  }

  final class Mapper<T extends HistorySearchShopDBModel> implements RowMapper<T> {
    private final HistorySearchShopDBModel.Factory<T> historySearchShopDBModelFactory;

    public Mapper(HistorySearchShopDBModel.Factory<T> historySearchShopDBModelFactory) {
      this.historySearchShopDBModelFactory = historySearchShopDBModelFactory;
    }


    /**
     * Positions 0 to 8 follow CREATE_TABLE, so the cursor must come from SELECT * or a query
     * listing columns in that order. updated_at at position 8 has no null check; the table's NOT
     * NULL keeps it set.
     */
    @Override public T map(@NonNull Cursor cursor) {
      return historySearchShopDBModelFactory.creator.create(
          cursor.isNull(0 ) ? null : cursor.getLong(0 /* id */),
          cursor.isNull(1 ) ? null : cursor.getLong(1 /* type */),
          cursor.isNull(2 ) ? null : cursor.getString(2 /* name */),
          cursor.isNull(3 ) ? null : cursor.getString(3 /* branch */),
          cursor.isNull(4 ) ? null : cursor.getLong(4 /* photo_id */),
          cursor.isNull(5 ) ? null : cursor.getString(5 /* photo_url */),
          cursor.isNull(6 ) ? null : cursor.getString(6 /* address */),
          !cursor.isNull(7 ) ? cursor.getString(7 /* phone */) : null,
          historySearchShopDBModelFactory.updated_atAdapter.decode(cursor.getLong(8 /* updated_at */))
      );
    }
  }

  /**
   * Collects column values into a single ContentValues. Every setter writes into that same object
   * and returns this, so calls chain. asContentValues returns the object itself, so later setter
   * calls still change what the caller holds.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    private final ColumnAdapter<java.util.Calendar, Long> updated_atAdapter;

    Marshal(@Nullable HistorySearchShopDBModel copy, ColumnAdapter<java.util.Calendar, Long> updated_atAdapter) {
      this.updated_atAdapter = updated_atAdapter;

      // With a copy, all nine columns are filled from it, so the values start as a full row.
      // Without one, the values start empty and hold only the keys set afterwards.
      if (copy != null) {
        this.id(copy.id());
        this.type(copy.type());
        this.name(copy.name());
        this.branch(copy.branch());
        this.photo_id(copy.photo_id());
        this.photo_url(copy.photo_url());
        this.address(copy.address());
        this.phone(copy.phone());
        this.updated_at(copy.updated_at());
      }
    }

    public ContentValues asContentValues() {
      return this.contentValues;
    }

    public Marshal id(Long id) {
      this.contentValues.put(HistorySearchShopDBModel.ID , id);
      return this;
    }

    public Marshal type(Long type) {
      this.contentValues.put(HistorySearchShopDBModel.TYPE , type);
      return this;
    }

    public Marshal name(String name) {
      this.contentValues.put(HistorySearchShopDBModel.NAME , name);
      return this;
    }

    public Marshal branch(String branch) {
      this.contentValues.put(HistorySearchShopDBModel.BRANCH , branch);
      return this;
    }

    public Marshal photo_id(Long photo_id) {
      this.contentValues.put(HistorySearchShopDBModel.PHOTO_ID , photo_id);
      return this;
    }

    public Marshal photo_url(String photo_url) {
      this.contentValues.put(HistorySearchShopDBModel.PHOTO_URL , photo_url);
      return this;
    }

    public Marshal address(String address) {
      this.contentValues.put(HistorySearchShopDBModel.ADDRESS , address);
      return this;
    }

    public Marshal phone(String phone) {
      this.contentValues.put(HistorySearchShopDBModel.PHONE , phone);
      return this;
    }

    /**
     * Stored through the adapter, so with the record class's adapter a Calendar becomes its epoch
     * milliseconds and a null argument throws NullPointerException.
     */
    public Marshal updated_at(@NonNull Calendar updated_at) {
      this.contentValues.put(HistorySearchShopDBModel.UPDATED_AT ,
          this.updated_atAdapter.encode(updated_at));
      return this;
    }
  }

  /**
   * Compiled once per database and rebound for each use. It deletes every row with the id,
   * whatever its type.
   */
  final class ShopHistorySearchDeleteById extends SqlDelightCompiledStatement.Delete {
    public ShopHistorySearchDeleteById(SQLiteDatabase database) {
      super("shop_history_search", database.compileStatement("DELETE FROM shop_history_search WHERE id = (?)"));
    }

    public void bind(@Nullable Long id) {
      // Binding null makes the filter id = NULL, which is never true in SQL, so nothing is
      // deleted.
      if (id == null) {
        program.bindNull(1);
      } else {
        program.bindLong(1, id);
      }
    }
  }

  /**
   * Compiled REPLACE whose nine placeholders follow the table's column order. bind fills all nine
   * on each call, so no value carries over from the previous call.
   */
  final class ShopHistorySearchReplace extends SqlDelightCompiledStatement.Insert {
    private final Factory<? extends HistorySearchShopDBModel> historySearchShopDBModelFactory;

    public ShopHistorySearchReplace(SQLiteDatabase database, Factory<? extends HistorySearchShopDBModel> historySearchShopDBModelFactory) {
      super("shop_history_search", database.compileStatement("REPLACE INTO shop_history_search(id, type, name, branch, photo_id, photo_url, address, phone, updated_at)\nVALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"));
      this.historySearchShopDBModelFactory = historySearchShopDBModelFactory;
    }

    public void bind(@Nullable Long id, @Nullable Long type, @Nullable String name,
        @Nullable String branch, @Nullable Long photo_id, @Nullable String photo_url,
        @Nullable String address, @Nullable String phone, @NonNull java.util.Calendar updated_at) {
      if (id == null) {
        program.bindNull(1);
      } else {
        program.bindLong(1, id);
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

      if (branch == null) {
        program.bindNull(4);
      } else {
        program.bindString(4, branch);
      }

      if (photo_id == null) {
        program.bindNull(5);
      } else {
        program.bindLong(5, photo_id);
      }

      if (photo_url == null) {
        program.bindNull(6);
      } else {
        program.bindString(6, photo_url);
      }

      if (address == null) {
        program.bindNull(7);
      } else {
        program.bindString(7, address);
      }

      if (phone == null) {
        program.bindNull(8);
      } else {
        program.bindString(8, phone);
      }

      // updated_at has no null branch: the factory's adapter encodes it to a long, which is bound
      // at position 9.
      program.bindLong(9, this.historySearchShopDBModelFactory.updated_atAdapter.encode(updated_at));
    }
  }

  /**
   * Shared by the record class, the merged-history set model and the statements here. creator and
   * updated_atAdapter are public because code outside this class reads them.
   */
  final class Factory<T extends HistorySearchShopDBModel> {
    public final Creator<T> creator;

    public final ColumnAdapter<java.util.Calendar, Long> updated_atAdapter;

    public Factory(Creator<T> creator, ColumnAdapter<java.util.Calendar, Long> updated_atAdapter) {
      this.creator = creator;
      this.updated_atAdapter = updated_atAdapter;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null, updated_atAdapter);
    }

    @Deprecated
    public Marshal marshal(HistorySearchShopDBModel copy) {
      return new Marshal(copy, updated_atAdapter);
    }

    @Deprecated
    public com.squareup.sqldelight.SqlDelightStatement shopHistorySearchReplace(
        @Nullable Long id, @Nullable Long type, @Nullable String name, @Nullable String branch,
        @Nullable Long photo_id, @Nullable String photo_url, @Nullable String address,
        @Nullable String phone, @NonNull java.util.Calendar updated_at) {
      java.util.List<String> args = new java.util.ArrayList<>();
      
      // Numbers are written into the SQL text. Each non-null string takes the next ?N and is added
      // to args in the same order, so placeholder N maps to args[N-1]. With name "A", branch null
      // and photo_url "u", name becomes ?1, branch the word null and photo_url ?2, and args is
      // ["A", "u"].
      int currentIndex = 1;
      StringBuilder query = new StringBuilder();
      query.append("REPLACE INTO shop_history_search(id, type, name, branch, photo_id, photo_url, address, phone, updated_at)\nVALUES (");
      if (id == null) {
        query.append("null");
      } else {
        query.append(id);
      }
      query.append(", ");
      if (type == null) {
        query.append("null");
      } else {
        query.append(type);
      }
      query.append(", ");
      if (name == null) {
        query.append("null");
      } else {
        query.append('?').append(currentIndex++);
        args.add(name);
      }
      query.append(", ");
      if (branch == null) {
        query.append("null");
      } else {
        query.append('?').append(currentIndex++);
        args.add(branch);
      }
      query.append(", ");
      if (photo_id == null) {
        query.append("null");
      } else {
        query.append(photo_id);
      }
      query.append(", ");
      if (photo_url == null) {
        query.append("null");
      } else {
        query.append('?').append(currentIndex++);
        args.add(photo_url);
      }
      query.append(", ");
      if (address == null) {
        query.append("null");
      } else {
        query.append('?').append(currentIndex++);
        args.add(address);
      }
      query.append(", ");
      if (phone == null) {
        query.append("null");
      } else {
        query.append('?').append(currentIndex++);
        args.add(phone);
      }
      query.append(", ");
      // updated_at goes in as the text of the encoded long, never as a parameter.
      query.append(updated_atAdapter.encode(updated_at));
      query.append(")");

      return new com.squareup.sqldelight.SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), java.util.Collections.singleton("shop_history_search"));
    }

    /**
     * Each id is written into the text, so args stays empty: ids [3, 7] give DELETE FROM
     * shop_history_search WHERE id IN (3, 7). A null array throws NullPointerException at
     * id.length. A null element is written as null, which matches no row.
     */
    public com.squareup.sqldelight.SqlDelightStatement shopHistorySearchDelete(
        @Nullable Long[] id) {
      java.util.List<String> args = new java.util.ArrayList<>();
      
      StringBuilder query = new StringBuilder();
      query.append("DELETE FROM shop_history_search WHERE id IN ");

      query.append('(');
      for (int i = 0; i < id.length; i++) {
        if (i != 0) query.append(", ");
        query.append(id[i]);
      }
      query.append(')');

      return new com.squareup.sqldelight.SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), java.util.Collections.singleton("shop_history_search"));
    }

    /**
     * SELECT * returns columns in CREATE_TABLE order, the order Mapper reads by position.
     */
    public com.squareup.sqldelight.SqlDelightStatement shopHistorySearchQuery() {
      return new com.squareup.sqldelight.SqlDelightStatement("SELECT * FROM shop_history_search ORDER BY updated_at DESC",
          new String[0], java.util.Collections.singleton("shop_history_search"));
    }

    @Deprecated
    public com.squareup.sqldelight.SqlDelightStatement shopHistorySearchDeleteById(
        @Nullable Long id) {
      java.util.List<String> args = new java.util.ArrayList<>();
      
      StringBuilder query = new StringBuilder();
      query.append("DELETE FROM shop_history_search WHERE id = (");
      // A null id produces id = (null), which matches no row.
      if (id == null) {
        query.append("null");
      } else {
        query.append(id);
      }
      query.append(")");

      return new com.squareup.sqldelight.SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), java.util.Collections.singleton("shop_history_search"));
    }

    /**
     * The mapper keeps this factory and reads its creator and adapter for every row.
     */
    public Mapper<T> shopHistorySearchQueryMapper() {
      return new Mapper<>(this);
    }
  }
}
