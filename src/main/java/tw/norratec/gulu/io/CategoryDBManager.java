/*
 * Stores Category rows in the categories table and reads them back through SQLDelight statements,
 * using the shared DBHelper for its database handles. Each operation runs inside its own
 * transaction. The transaction is marked successful only after the statement completes, and it is
 * ended in a finally block. A SQLiteException is logged, not thrown, so callers get an empty or
 * partial list or an absent Optional instead of an error. queryItems(true) leaves out the entry
 * whose id is FILTER_CATEGORIES_ANY_ID.
 */
package tw.norratec.gulu.io;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.common.base.Optional;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import tw.norratec.gulu.injection.annotation.ApplicationContext;
import tw.norratec.gulu.io.db.CategoriesDBModel;
import tw.norratec.gulu.io.db.CategoryDB;
import tw.norratec.gulu.model.Category;

import static com.google.common.base.Optional.absent;
import static tw.norratec.gulu.util.Configs.FILTER_CATEGORIES_ANY_ID;
import static tw.norratec.gulu.util.LogUtils.LOGE;
import static tw.norratec.gulu.util.LogUtils.makeLogTag;

@Singleton
public class CategoryDBManager implements IDBManager<Category> {
  private Context mContext;
  /**
   * The shared open helper that supplies the readable or writable handle for each operation.
   */
  private DBHelper mDBHelper;
  private static final String TAG = makeLogTag(CategoryDBManager.class);

  @Inject
  public CategoryDBManager(@ApplicationContext Context context, DBHelper dbhelper) {
    mContext = context;
    mDBHelper = dbhelper;
  }

  @Override
  public void insertItem(Category item) {
    SQLiteDatabase db = mDBHelper.getWritableDatabase();
    // The statement is built against this db handle, so it is created for each call.
    CategoriesDBModel.CategoryReplace categoryReplace = new CategoriesDBModel.CategoryReplace(db);

    try {
      db.beginTransaction();
      // The int id is widened to a long for the bind; for example, id 7 is bound as 7L.
      categoryReplace.bind(Long.valueOf(item.getId()), item.getName());
      categoryReplace.program.execute();
      // Without this call, endTransaction rolls the write back, which is what happens when execute
      // throws.
      db.setTransactionSuccessful();

    } catch (SQLiteException e) {
      // The failure is only logged, so the caller gets no sign that the row was not written.
      LOGE(TAG, "insertItem() category item - " + item.getName()
          + " fail: " + e.getLocalizedMessage());
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertItems(List<Category> items) {
    // Each item gets its own transaction, and insertItem catches its own SQLiteException. A
    // failing item therefore leaves the earlier ones committed, and the loop goes on.
    for (Category item : items) {
      insertItem(item);
    }
  }

  @Override
  public Optional<Category> queryItem(int id) {
    SQLiteDatabase db = mDBHelper.getReadableDatabase();
    SqlDelightStatement categoryStatement = CategoryDB.FACTORY.categoryQuery((long) id);

    try {
      db.beginTransaction();
      Cursor categoryCursor = db.rawQuery(categoryStatement.statement, categoryStatement.args);

      // Only the first matching row is used, because the method returns from inside the loop.
      while (categoryCursor.moveToNext()) {
        // map reads the row at the cursor's current position. It is called once for the id and
        // once for the name.
        int categoryId = CategoryDB.CATEGORY_DB_ROW_MAPPER
            .map(categoryCursor).id().intValue();
        String categoryName = CategoryDB.CATEGORY_DB_ROW_MAPPER
                .map(categoryCursor).name();
        categoryCursor.close();
        return Optional.fromNullable(new Category(categoryId, categoryName));
      }
      categoryCursor.close();
      db.setTransactionSuccessful();
    } catch (SQLiteException e) {
      LOGE(TAG, "queryItem() category item - " + id + " fail: " + e.getLocalizedMessage());
    } finally {
      db.endTransaction();
    }
    // Reached when no row matches or when the query throws.
    return absent();
  }

  /**
   * Query all categories items
   */
  @Override
  public List<Category> queryItems() {
    // Keeps the any-category entry.
    return queryItems(false);
  }

  /**
   * Query all categories items
   *
   * @param withoutAny exclude Any Category or not
   * @return List<Category>
   */
  public List<Category> queryItems(boolean withoutAny) {
    // Returned even on failure. It is empty if the query fails at the start, and it holds the rows
    // read so far if the failure comes during iteration.
    final List<Category> categories = new ArrayList<>();
    SQLiteDatabase db = mDBHelper.getReadableDatabase();
    SqlDelightStatement categoriesStatement = CategoryDB.FACTORY.categoriesQueryAll();

    try {
      db.beginTransaction();
      Cursor categoryCursor = db.rawQuery(categoriesStatement.statement, categoriesStatement.args);

      while (categoryCursor.moveToNext()) {
        int categoryId = CategoryDB.CATEGORY_DB_ROW_MAPPER
            .map(categoryCursor).id().intValue();
        String categoryName = CategoryDB.CATEGORY_DB_ROW_MAPPER
            .map(categoryCursor).name();
        // When withoutAny is true, only the row whose id equals FILTER_CATEGORIES_ANY_ID is
        // skipped. Other rows keep the order the query gives them.
        if (withoutAny && categoryId == FILTER_CATEGORIES_ANY_ID) {
          continue;
        }
        categories.add(new Category(categoryId, categoryName));
      }
      categoryCursor.close();
      db.setTransactionSuccessful();
    } catch (SQLiteException e) {
      LOGE(TAG, "queryItems() category items fail: " + e.getLocalizedMessage());
    } finally {
      db.endTransaction();
    }
    return categories;
  }

  @Override
  public void deleteAllItems() {
    SQLiteDatabase db = mDBHelper.getWritableDatabase();
    CategoriesDBModel.CategoryDelete categoryDelete = new CategoriesDBModel.CategoryDelete(db);

    try {
      db.beginTransaction();
      // Runs the CategoryDelete statement. If it throws, the transaction is left unmarked and
      // endTransaction rolls it back.
      categoryDelete.program.execute();
      db.setTransactionSuccessful();
    } catch (SQLiteException e) {
      LOGE(TAG, "deleteAllItems() delete category items fail: " + e.getLocalizedMessage());
    } finally {
      db.endTransaction();
    }
  }
}
