/*
 * Builds the two read statements that merge shop and user search-history rows into one list,
 * newest first, and the mappers that turn each merged cursor row into a caller-defined object.
 * Factory holds the shop-table factory only for its updated_at adapter, which both mappers use to
 * turn the stored long into a Calendar for rows from either table. A caller runs
 * historySearchQuery or historySearchOversizeQuery and reads the cursor with the matching mapper.
 * The two paths use the same column order and types and differ only in the OFFSET clause.
 */
package tw.norratec.gulu.io.db;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;

import java.util.Calendar;

public interface HistorySearchSetModel {
  /**
   * Hands the same shop-table factory to every mapper it creates, so one Calendar adapter decodes
   * updated_at for rows of both tables.
   */
  final class Factory<T1 extends HistorySearchShopDBModel> {
    HistorySearchShopDBModel.Factory<T1> historySearchShopDBModelFactory;

    public Factory(HistorySearchShopDBModel.Factory<T1> historySearchShopDBModelFactory) {
      this.historySearchShopDBModelFactory = historySearchShopDBModelFactory;
    }

    /**
     * Returns every merged row past the 20 newest: in SQLite a negative LIMIT means no limit, so
     * OFFSET 20 only skips the first 20. With 25 rows in total, the 5 oldest come back. Both
     * SELECTs list ten columns in the same order, with null intro for shop rows and null branch,
     * address and phone for user rows. That is why those fields are nullable. UNION also drops
     * rows that are equal in all ten columns.
     */
    public com.squareup.sqldelight.SqlDelightStatement historySearchOversizeQuery() {
      return new com.squareup.sqldelight.SqlDelightStatement("SELECT id, type, name, branch, photo_id, photo_url, address, phone, null as intro, updated_at FROM shop_history_search\nUNION SELECT id, type, name, null as branch, photo_id, photo_url, null as address, null as phone, intro, updated_at FROM user_history_search\nORDER BY updated_at DESC LIMIT -1 OFFSET 20",
          new String[0], java.util.Collections.unmodifiableSet(new java.util.LinkedHashSet<>(java.util.Arrays.asList("shop_history_search","user_history_search"))));
    }

    /**
     * Same merge as the oversize query with no paging, so all rows of both tables come back,
     * newest updated_at first. The table set names both tables the statement reads.
     */
    public com.squareup.sqldelight.SqlDelightStatement historySearchQuery() {
      return new com.squareup.sqldelight.SqlDelightStatement("SELECT id, type, name, branch, photo_id, photo_url, address, phone, null as intro, updated_at FROM shop_history_search\nUNION SELECT id, type, name, null as branch, photo_id, photo_url, null as address, null as phone, intro, updated_at FROM user_history_search\nORDER BY updated_at DESC",
          new String[0], java.util.Collections.unmodifiableSet(new java.util.LinkedHashSet<>(java.util.Arrays.asList("shop_history_search","user_history_search"))));
    }

    public <R extends HistorySearchOversizeQueryModel> HistorySearchOversizeQueryMapper<R, T1> historySearchOversizeQueryMapper(
        HistorySearchOversizeQueryCreator<R> creator) {
      return new HistorySearchOversizeQueryMapper<>(creator, historySearchShopDBModelFactory);
    }

    public <R extends HistorySearchQueryModel> HistorySearchQueryMapper<R, T1> historySearchQueryMapper(
        HistorySearchQueryCreator<R> creator) {
      return new HistorySearchQueryMapper<>(creator, historySearchShopDBModelFactory);
    }
  }

  final class HistorySearchQueryMapper<T extends HistorySearchQueryModel, T1 extends HistorySearchShopDBModel> implements RowMapper<T> {
    private final HistorySearchSetModel.HistorySearchQueryCreator<T> creator;
    private final HistorySearchShopDBModel.Factory<T1> historySearchShopDBModelFactory;
    public HistorySearchQueryMapper(HistorySearchSetModel.HistorySearchQueryCreator<T> creator,
      HistorySearchShopDBModel.Factory<T1> historySearchShopDBModelFactory) {
      this.creator = creator;
      this.historySearchShopDBModelFactory = historySearchShopDBModelFactory;
    }

    /**
     * Reads by position 0 to 9, so it depends on the SELECT column order above. id is read with
     * getString, so integer ids from the shop table arrive as their text. Column 9 has no null
     * check, unlike 0 to 8, and goes straight to the adapter's decode.
     */
    @Override public @NonNull T map(@NonNull Cursor cursor) {
      return creator.create(
        cursor.isNull(0 ) ? null : cursor.getString(0 /* id */),
        cursor.isNull(1 ) ? null : cursor.getLong(1 /* type */),
        cursor.isNull(2 ) ? null : cursor.getString(2 /* name */),
        cursor.isNull(3 ) ? null : cursor.getString(3 /* branch */),
        cursor.isNull(4 ) ? null : cursor.getLong(4 /* photo_id */),
        cursor.isNull(5 ) ? null : cursor.getString(5 /* photo_url */),
        cursor.isNull(6 ) ? null : cursor.getString(6 /* address */),
        cursor.isNull(7 ) ? null : cursor.getString(7 /* phone */),
        !cursor.isNull(8 ) ? cursor.getString(8 /* intro */) : null,
        historySearchShopDBModelFactory.updated_atAdapter.decode(cursor.getLong(9 /* updated_at */))
      );
    }
  }

  /**
   * Receives the ten merged columns in select order, so implementations must accept null for every
   * argument but updated_at.
   */
  interface HistorySearchQueryCreator<T extends HistorySearchQueryModel> {
    T create(@Nullable String id, @Nullable Long type, @Nullable String name,
        @Nullable String branch, @Nullable Long photo_id, @Nullable String photo_url,
        @Nullable String address, @Nullable String phone, @Nullable String intro,
        @NonNull Calendar updated_at);
  }

  interface HistorySearchQueryModel {
    @Nullable String id();

    @Nullable Long type();

    @Nullable String name();

    @Nullable String branch();

    @Nullable Long photo_id();

    @Nullable String photo_url();

    @Nullable String address();

    @Nullable String phone();

    @Nullable String intro();

    @NonNull Calendar updated_at();
  }

  final class HistorySearchOversizeQueryMapper<T extends HistorySearchOversizeQueryModel, T1 extends HistorySearchShopDBModel> implements RowMapper<T> {
    private final HistorySearchSetModel.HistorySearchOversizeQueryCreator<T> creator;
    private final HistorySearchShopDBModel.Factory<T1> historySearchShopDBModelFactory;
    public HistorySearchOversizeQueryMapper(HistorySearchSetModel.HistorySearchOversizeQueryCreator<T> creator,
      HistorySearchShopDBModel.Factory<T1> historySearchShopDBModelFactory) {
      this.creator = creator;
      this.historySearchShopDBModelFactory = historySearchShopDBModelFactory;
    }

    /**
     * Same positions and adapter as HistorySearchQueryMapper, so a change to either SELECT's
     * column list has to be made in both mappers and both creators.
     */
    @Override public @NonNull T map(@NonNull Cursor cursor) {
      return creator.create(
        cursor.isNull(0 ) ? null : cursor.getString(0 /* id */),
        cursor.isNull(1 ) ? null : cursor.getLong(1 /* type */),
        cursor.isNull(2 ) ? null : cursor.getString(2 /* name */),
        cursor.isNull(3 ) ? null : cursor.getString(3 /* branch */),
        cursor.isNull(4 ) ? null : cursor.getLong(4 /* photo_id */),
        cursor.isNull(5 ) ? null : cursor.getString(5 /* photo_url */),
        cursor.isNull(6 ) ? null : cursor.getString(6 /* address */),
        cursor.isNull(7 ) ? null : cursor.getString(7 /* phone */),
        !cursor.isNull(8 ) ? cursor.getString(8 /* intro */) : null,
        historySearchShopDBModelFactory.updated_atAdapter.decode(cursor.getLong(9 /* updated_at */))
      );
    }
  }

  interface HistorySearchOversizeQueryCreator<T extends HistorySearchOversizeQueryModel> {
    T create(@Nullable String id, @Nullable Long type, @Nullable String name,
        @Nullable String branch, @Nullable Long photo_id, @Nullable String photo_url,
        @Nullable String address, @Nullable String phone, @Nullable String intro,
        @NonNull Calendar updated_at);
  }

  interface HistorySearchOversizeQueryModel {
    @Nullable String id();

    @Nullable Long type();

    @Nullable String name();

    @Nullable String branch();

    @Nullable Long photo_id();

    @Nullable String photo_url();

    @Nullable String address();

    @Nullable String phone();

    @Nullable String intro();

    @NonNull Calendar updated_at();
  }
}
