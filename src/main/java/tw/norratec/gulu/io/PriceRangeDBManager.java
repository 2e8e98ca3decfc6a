/*
 * Saves and reads price ranges, each an id and a name, in SQLite through SQLDelight statements and
 * a row mapper, with DBHelper supplying the database handles. Each database operation runs in its
 * own transaction, ended in a finally block. A SQLiteException is logged under TAG and swallowed,
 * so callers get no effect, an absent Optional or a partial list. insertItems calls insertItem
 * once per item, so each price range is committed on its own.
 */
package tw.norratec.gulu.io;

import static tw.norratec.gulu.util.LogUtils.LOGE;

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
import tw.norratec.gulu.io.db.PriceRangeDB;
import tw.norratec.gulu.io.db.PriceRangeModel;
import tw.norratec.gulu.model.PriceRange;
import tw.norratec.gulu.util.LogUtils;

@Singleton
public class PriceRangeDBManager implements IDBManager<PriceRange> {

    private static final String TAG = LogUtils.makeLogTag(PriceRangeDBManager.class);

    private Context mContext;
    /**
     * Supplies the readable and writable database handles for every method below.
     */
    private DBHelper mDBHelper;

    @Inject
    public PriceRangeDBManager(@ApplicationContext Context context,
                               DBHelper dbHelper) {
        mContext = context;
        mDBHelper = dbHelper;
    }

    @Override
    public void insertItem(PriceRange item) {
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        // Compiled against this handle, so its execute runs inside the transaction begun below.
        PriceRangeModel.PriceRangeReplace priceRangeReplace = new PriceRangeModel.PriceRangeReplace(database);

        try {
            // insert price_range
            database.beginTransaction();

            // insert a price_range
            priceRangeReplace.bind(Long.valueOf(item.getId()), item.getName());
            priceRangeReplace.program.execute();

            // Skipped if execute throws, in which case endTransaction rolls the write back.
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            // Only SQLiteException is caught; it is logged with the item name and not rethrown.
            LOGE(TAG, "insertItem() price range item - " + item.getName() +
                    " fail: " + e.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertItems(List<PriceRange> items) {
        // Each range gets its own transaction, so one failed insert does not undo the others.
        for (PriceRange placeId : items) {
            insertItem(placeId);
        }
    }

    /**
     * Returns the first row whose id matches, or absent when no row matches or the query throws a
     * SQLiteException.
     */
    @Override
    public Optional<PriceRange> queryItem(int id) {
        SQLiteDatabase database = mDBHelper.getReadableDatabase();

        // prepare statement
        SqlDelightStatement sqlQueryPriceRangeStatement =
                PriceRangeDB.FACTORY.priceRangeQuery(Long.valueOf(id));

        try {
            database.beginTransaction();

            // query a price range
            final Cursor cursor = database.rawQuery(sqlQueryPriceRangeStatement.statement,
                    sqlQueryPriceRangeStatement.args);
            if (cursor.moveToNext()) {
                int price_range_id = PriceRangeDB.PRICE_RANGE_DB_ROW_MAPPER.map(cursor).id().intValue();
                String price_range_name = PriceRangeDB.PRICE_RANGE_DB_ROW_MAPPER.map(cursor).name();

                // Returning here skips setTransactionSuccessful, but the transaction only read, so
                // ending it in finally changes nothing.
                cursor.close();
                return Optional.fromNullable(new PriceRange(price_range_id, price_range_name));
            }
            cursor.close();

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOGE(TAG, "queryItem() query price range item - " + id +
                    " fail: " + e.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }

        return Optional.absent();
    }

    /**
     * Returns all rows in cursor order; an empty table gives an empty list, and a SQLiteException
     * mid-read leaves only the ranges added so far.
     */
    @Override
    public List<PriceRange> queryItems() {
        List<PriceRange> priceRangeList = new ArrayList<>();
        SQLiteDatabase database = mDBHelper.getReadableDatabase();

        // prepare statement
        SqlDelightStatement sqlQueryPriceRangesStatement =
                PriceRangeDB.FACTORY.priceRangesQueryAll();

        try {
            database.beginTransaction();

            // query all price ranges
            final Cursor cursor = database.rawQuery(sqlQueryPriceRangesStatement.statement,
                    sqlQueryPriceRangesStatement.args);
            while (cursor.moveToNext()) {
                int price_range_id = PriceRangeDB.PRICE_RANGE_DB_ROW_MAPPER.map(cursor).id().intValue();
                String price_range_name = PriceRangeDB.PRICE_RANGE_DB_ROW_MAPPER.map(cursor).name();

                priceRangeList.add(new PriceRange(price_range_id, price_range_name));
            }
            cursor.close();

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOGE(TAG, "queryItems() query price ranges item fail: " + e.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }

        return priceRangeList;
    }

    /**
     * Runs the delete statement in a transaction, so a SQLiteException leaves the table unchanged
     * and is only logged.
     */
    @Override
    public void deleteAllItems() {
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        PriceRangeModel.PriceRangeDelete priceRangeDelete = new PriceRangeModel.PriceRangeDelete(database);

        try {
            // delete price_range
            database.beginTransaction();

            // delete price_range
            priceRangeDelete.program.execute();

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOGE(TAG, "deleteAllItems() delete price ranges item fail: " + e.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }
    }
}
