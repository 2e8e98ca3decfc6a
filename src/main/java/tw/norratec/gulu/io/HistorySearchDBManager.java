/*
 * Keeps a search history of shops and users in two tables and reads both back through one combined
 * HistorySearchSet query. insertItem writes one User or Shop row in a write transaction, with
 * Calendar.getInstance() as its last bound value. It then calls withLimit to delete the rows
 * reported by historySearchOversizeQuery, before the transaction is marked successful. Each row's
 * type column, SHOP (1) or USER (2), decides whether it becomes a Shop or a User when read. Read
 * methods log an SQLException instead of throwing it and return whatever list they built.
 */
package tw.norratec.gulu.io;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.common.base.Optional;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import tw.norratec.gulu.enums.SearchType;
import tw.norratec.gulu.injection.annotation.ApplicationContext;
import tw.norratec.gulu.io.db.HistorySearchSet;
import tw.norratec.gulu.io.db.HistorySearchShopDB;
import tw.norratec.gulu.io.db.HistorySearchShopDBModel;
import tw.norratec.gulu.io.db.HistorySearchUserDB;
import tw.norratec.gulu.io.db.HistorySearchUserDBModel;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.User;

import static tw.norratec.gulu.util.LogUtils.LOGE;
import static tw.norratec.gulu.util.LogUtils.makeLogTag;

@Singleton
public class HistorySearchDBManager implements IDBManager<Object> {
  private Context mContext;
  private DBHelper mDBHelper;
  /**
   * SHOP and USER are the values written to the type column and matched when rows are read back.
   */
  private static final int SHOP = 1;
  private static final int USER = 2;
  private static final String TAG = makeLogTag(HistorySearchDBManager.class);

  @Inject
  public HistorySearchDBManager(@ApplicationContext Context context, DBHelper dbHelper) {
    mContext = context;
    mDBHelper = dbHelper;
  }

  @Override
  public void insertItem(Object object) {
    SQLiteDatabase db = mDBHelper.getWritableDatabase();
    try {
      db.beginTransaction();
      // An object that is neither a User nor a Shop writes nothing, but withLimit still runs and
      // the transaction is still marked successful.
      if (object instanceof User) {
        insertUser((User)object, db);
      } else if (object instanceof Shop) {
        insertShop((Shop)object, db);
      }
      // Trimming runs after the new row is written, so the oversize query already sees it.
      withLimit();
      db.setTransactionSuccessful();
    } catch (SQLException e) {
      LOGE(TAG, "insertItem() history search item - "
          + " fail: " + e.getLocalizedMessage());
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertItems(List<Object> items) {
  }

  @Override
  public Optional<Object> queryItem(int id) {
    return null;
  }

  /**
   * Query all history search items
   */
  @Override
  public List<Object> queryItems() {
    final List<Object> historyList = new ArrayList<>();
    SQLiteDatabase rdb = mDBHelper.getReadableDatabase();
    SqlDelightStatement query = HistorySearchSet.FACTORY.historySearchQuery();
    try {
      rdb.beginTransaction();
      Cursor cursor = rdb.rawQuery(query.statement, query.args);

      while (cursor.moveToNext()) {
        // The type column picks the model. Rows with any other type value are skipped.
        int type = HistorySearchSet.HISTORY_SEARCH_SET_ROW_MAPPER.map(cursor).type().intValue();
        switch (type) {
          case SHOP:
            // map is called again to read the full row at the cursor's current position.
            Shop shop = wrapShopUp(HistorySearchSet.HISTORY_SEARCH_SET_ROW_MAPPER.map(cursor));
            historyList.add(shop);
            break;

          case USER:
            User user = wrapUserUp(HistorySearchSet.HISTORY_SEARCH_SET_ROW_MAPPER.map(cursor));
            historyList.add(user);
            break;
        }
      }
      cursor.close();
      rdb.setTransactionSuccessful();
    } catch (SQLException e) {
      LOGE(TAG, "queryItems() history search item -  fail: " + e.getLocalizedMessage());
    } finally {
      rdb.endTransaction();
    }
    return historyList;
  }

  /**
   * query selected search items ex: shops
   * @param searchType enum value
   * @return List<T>
   */
  public List<Object> queryItems(SearchType searchType) {
    final List<Object> historyList;
    // The value all goes to the unfiltered query. pickShop and shops share one branch that keeps
    // SHOP rows, and users keeps USER rows. Any other value returns an empty list.
    if (searchType == SearchType.all) {
      historyList = queryItems();
    } else {
      historyList = new ArrayList<>();
      SQLiteDatabase rdb = mDBHelper.getReadableDatabase();
      // Every branch runs the same combined query and filters by type in Java, not in SQL.
      SqlDelightStatement query = HistorySearchSet.FACTORY.historySearchQuery();
      switch (searchType) {
        case pickShop:
        case shops:
          try {
            rdb.beginTransaction();
            Cursor cursor = rdb.rawQuery(query.statement, query.args);

            while (cursor.moveToNext()) {
              int type = HistorySearchSet.HISTORY_SEARCH_SET_ROW_MAPPER.map(cursor).type().intValue();
              switch (type) {
                case SHOP:
                  Shop shop = wrapShopUp(HistorySearchSet.HISTORY_SEARCH_SET_ROW_MAPPER.map(cursor));
                  historyList.add(shop);
                  break;
              }
            }
            cursor.close();
            rdb.setTransactionSuccessful();
          } catch (SQLException e) {
            LOGE(TAG, "queryItems() history search item -  fail: " + e.getLocalizedMessage());
          } finally {
            rdb.endTransaction();
          }
          break;
        case users:
          try {
            rdb.beginTransaction();
            Cursor cursor = rdb.rawQuery(query.statement, query.args);

            while (cursor.moveToNext()) {
              int type = HistorySearchSet.HISTORY_SEARCH_SET_ROW_MAPPER.map(cursor).type().intValue();
              switch (type) {
                case USER:
                  User user = wrapUserUp(HistorySearchSet.HISTORY_SEARCH_SET_ROW_MAPPER.map(cursor));
                  historyList.add(user);
                  break;
              }
            }
            cursor.close();
            rdb.setTransactionSuccessful();
          } catch (SQLException e) {
            LOGE(TAG, "queryItems() history search item -  fail: " + e.getLocalizedMessage());
          } finally {
            rdb.endTransaction();
          }
          break;
      }
    }
    return historyList;
  }

  @Override
  public void deleteAllItems() {
  }

  public void deleteItem(String id) {
    SQLiteDatabase db = mDBHelper.getWritableDatabase();
    HistorySearchShopDBModel.ShopHistorySearchDeleteById shopHistorySearchDeleteById =
          new HistorySearchShopDBModel.ShopHistorySearchDeleteById(db);
    // id must parse as a number, or Long.valueOf throws NumberFormatException. The statement runs
    // outside any transaction.
    shopHistorySearchDeleteById.bind(Long.valueOf(id));
    shopHistorySearchDeleteById.program.execute();
  }

  /**
   * Builds a User from a combined row. The photo stays null when photo_id is null; otherwise
   * photo_url is paired with that id.
   */
  private User wrapUserUp(HistorySearchSet historySearchSet) {
    final String id = historySearchSet.id();
    final String name = historySearchSet.name();
    final String intro;
    Photo photo = null;

    intro = historySearchSet.intro();
    if (historySearchSet.photo_id() != null) {
      int id2 = historySearchSet.photo_id().intValue();
      String url = historySearchSet.photo_url();
      photo = new Photo(id2, url);
    }

    return new User(id, name, photo, intro);
  }

  private Shop wrapShopUp(HistorySearchSet historySearchSet) {
    // The combined row returns ids as strings, so the shop id is parsed back to an int. A
    // non-numeric id throws NumberFormatException.
    final int id = Integer.valueOf(historySearchSet.id());
    final String name = historySearchSet.name();
    final String branch = historySearchSet.branch();
    final String address = historySearchSet.address();
    final String phone = historySearchSet.phone();
    // The stored photo is the main photo; it stays null when the row has no photo.
    Photo photo = null;

    if (historySearchSet.photo_id() != null) {
      int id2 = historySearchSet.photo_id().intValue();
      String url = historySearchSet.photo_url();
      photo = new Photo(id2, url);
    }

    // The fourth constructor argument is null, and the photo is set afterwards as the main photo.
    Shop shop = new Shop(id, name, branch, null, address, phone);
    shop.setMainPhoto(photo);
    return shop;
  }

  /**
   * Insert an user history search item
   */
  private void insertUser(final User user, SQLiteDatabase db) {
    final HistorySearchUserDBModel.UserHistorySearchReplace userHistorySearchReplace =
        new HistorySearchUserDBModel.UserHistorySearchReplace(db, HistorySearchUserDB.FACTORY);
    final String id = user.getId();
    final long type = USER;
    final String name = user.getName();
    final String intro;

    // Absent Optionals are turned into null so the column stores SQL NULL.
    if (user.getIntro().isPresent()) {
      intro = user.getIntro().get();
    } else {
      intro = null;
    }

    // The photo id and url are written only together. Without a photo both columns are NULL, which
    // wrapUserUp reads back as no photo.
    if (user.getPhoto().isPresent()) {
      final long photo_id = user.getPhoto().get().getId();
      final String photo_url = user.getPhoto().get().getUrl();
      userHistorySearchReplace.bind(id, type, name, photo_id, photo_url, intro, Calendar.getInstance());
    } else {
      userHistorySearchReplace.bind(id, type, name, null, null, intro, Calendar.getInstance());
    }

    userHistorySearchReplace.program.execute();
  }

  /**
   * Insert an shop history search item
   */
  private void insertShop(final Shop shop, SQLiteDatabase db) {
    final HistorySearchShopDBModel.ShopHistorySearchReplace shopHistorySearchReplace =
            new HistorySearchShopDBModel.ShopHistorySearchReplace(db, HistorySearchShopDB.FACTORY);
    final long id = shop.getId();
    final long type = SHOP;
    final String name = shop.getName();
    final String branch;
    final String address;
    final String phone;

    if (shop.getBranch().isPresent()) {
      branch = shop.getBranch().get();
    } else {
      branch = null;
    }

    // The address is bound as returned, with no Optional unwrapping.
    address = shop.getAddress();

    if (shop.getPhone().isPresent()) {
      phone = shop.getPhone().get();
    } else {
      phone = null;
    }

    if (shop.getMainPhoto().isPresent()) {
      // Only the main photo's id and url are stored; a shop read back has it as its main photo.
      final long photo_id = shop.getMainPhoto().get().getId();
      final String photo_url = shop.getMainPhoto().get().getUrl();
      shopHistorySearchReplace.bind(id, type, name, branch, photo_id, photo_url, address, phone, Calendar.getInstance());
    } else {
      shopHistorySearchReplace.bind(id, type, name, branch, null, null, address, phone, Calendar.getInstance());
    }

    shopHistorySearchReplace.program.execute();
  }

  /**
   * Check and delete items if any table hit the limit of table size
   */
  private void withLimit() {
    // Ids are collected by type first so that each table gets a single delete statement.
    final List<String> removeUserIds = new ArrayList<>();
    final List<Long> removeShopIds = new ArrayList<>();
    SQLiteDatabase rdb = mDBHelper.getReadableDatabase();
    SqlDelightStatement query = HistorySearchSet.FACTORY.historySearchOversizeQuery();
    // The cursor is read in full and closed before any delete runs.
    Cursor cursor = rdb.rawQuery(query.statement, query.args);

    while (cursor.moveToNext()) {
      Log.i("devuser", "cursor pop");
      int type = HistorySearchSet.HISTORY_SEARCH_SET_ROW_MAPPER.map(cursor).type().intValue();
      // Both kinds of id come back as strings. Shop ids are converted to Long for the shop delete.
      String str_id = HistorySearchSet.HISTORY_SEARCH_SET_ROW_MAPPER.map(cursor).id();
      long long_id;

      switch (type) {
        case USER:
          removeUserIds.add(str_id);
          break;
        case SHOP:
          // A non-numeric id throws NumberFormatException here.
          long_id = Long.valueOf(str_id).longValue();
          removeShopIds.add(long_id);
          break;
      }
    }

    cursor.close();

    SQLiteDatabase wdb = mDBHelper.getWritableDatabase();

    // toArray(new Long[0]) returns an array sized to the list. Both deletes run on every call,
    // even when nothing was collected.
    SqlDelightStatement delete = HistorySearchShopDB.FACTORY.shopHistorySearchDelete(removeShopIds.toArray(new Long[0]));
    wdb.execSQL(delete.statement, delete.args);

    delete = HistorySearchUserDB.FACTORY.userHistorySearchDelete(removeUserIds.toArray(new String[0]));
    wdb.execSQL(delete.statement, delete.args);

  }
}
