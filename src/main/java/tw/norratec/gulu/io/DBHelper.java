/*
 * Creates and versions the app's SQLite database file, which the DB managers open through it.
 * SQLiteOpenHelper calls onCreate when the file does not exist yet. onCreate builds eight tables:
 * two history-search tables keyed by (id, type) and six lookup tables keyed by an integer id. When
 * DB_VERSION changes, onUpgrade drops every table and recreates it, so all stored rows, including
 * the history, are lost.
 */
package tw.norratec.gulu.io;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import javax.inject.Inject;
import javax.inject.Singleton;

import tw.norratec.gulu.injection.annotation.ApplicationContext;

@Singleton
public class DBHelper extends SQLiteOpenHelper {
  /**
   * Raising this number makes onUpgrade run on existing installs, which wipes all data.
   */
  private static final int DB_VERSION = 1;
  private static final String DB_NAME = "gulu.db";

  @Inject
  public DBHelper(@ApplicationContext Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The composite key (id, type) lets the same id appear under different types. updated_at must
    // be set on every row.
    db.execSQL("CREATE TABLE shop_history_search (\n"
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
        + ")");
    // Unlike the shop table, id here is TEXT, so user ids are stored as strings.
    db.execSQL("CREATE TABLE user_history_search (\n"
        + "    id TEXT,\n"
        + "    type INTEGER,\n"
        + "    name TEXT,\n"
        + "    photo_id INTEGER,\n"
        + "    photo_url TEXT,\n"
        + "    intro TEXT,\n"
        + "    updated_at INTEGER NOT NULL,\n"
        + "    PRIMARY KEY (id, type)\n"
        + ")");
    db.execSQL("CREATE TABLE categories (\n"
        + "    id INTEGER PRIMARY KEY,\n"
        + "    name TEXT\n"
        + ")");
    db.execSQL("CREATE TABLE cities (\n"
        + "    id INTEGER PRIMARY KEY,\n"
        + "    name TEXT\n"
        + ")");
    db.execSQL("CREATE TABLE districts (\n"
        + "    id INTEGER PRIMARY KEY,\n"
        + "    name TEXT,\n"
        + "    city_id INTEGER\n"
        + ")");
    db.execSQL("CREATE TABLE hotspots (\n"
        + "    id INTEGER PRIMARY KEY,\n"
        + "    name TEXT,\n"
        + "    city_id INTEGER\n"
        + ")");
    db.execSQL("CREATE TABLE price_ranges (\n"
        + "    id INTEGER PRIMARY KEY,\n"
        + "    name TEXT\n"
        + ")");
    db.execSQL("CREATE TABLE radius (\n"
        + "    id INTEGER PRIMARY KEY,\n"
        + "    value REAL\n"
        + ")");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The drop comes first because onCreate uses plain CREATE TABLE, which fails on a table that
    // still exists.
    dropAllTable(db);
    onCreate(db);
  }

  /**
   * Must name every table that onCreate makes. IF EXISTS keeps it from failing on a table that is
   * absent.
   */
  private void dropAllTable(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS shop_history_search");
    db.execSQL("DROP TABLE IF EXISTS user_history_search");
    db.execSQL("DROP TABLE IF EXISTS categories");
    db.execSQL("DROP TABLE IF EXISTS cities");
    db.execSQL("DROP TABLE IF EXISTS districts");
    db.execSQL("DROP TABLE IF EXISTS hotspots");
    db.execSQL("DROP TABLE IF EXISTS price_ranges");
    db.execSQL("DROP TABLE IF EXISTS radius");
  }
}
