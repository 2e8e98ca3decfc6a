/*
 * Saves and reads search radii, each an id and a double value, in SQLite through SQLDelight
 * statements and a row mapper, with DBHelper supplying the handles. Each database operation runs
 * in its own transaction, ended in a finally block, and caught exceptions are logged under TAG and
 * swallowed. insertItems calls insertItem per item, so each radius is committed separately.
 */
package tw.norratec.gulu.io;

import static tw.norratec.gulu.util.LogUtils.LOGE;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.common.base.Optional;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import tw.norratec.gulu.injection.annotation.ApplicationContext;
import tw.norratec.gulu.io.db.RadiusDB;
import tw.norratec.gulu.io.db.RadiusDBModel;
import tw.norratec.gulu.model.Radius;
import tw.norratec.gulu.util.LogUtils;

@Singleton
public class RadiusDBManager implements IDBManager<Radius> {

    private static final String TAG = LogUtils.makeLogTag(RadiusDBManager.class);

    private Context mContext;
    /**
     * Supplies the readable and writable database handles for every method below.
     */
    private DBHelper mDBhelper;

    @Inject
    public RadiusDBManager(@ApplicationContext Context context,
                           DBHelper dbHelper) {
        mContext = context;
        mDBhelper = dbHelper;
    }

    @Override
    public void insertItem(Radius item) {
        SQLiteDatabase database = mDBhelper.getWritableDatabase();
        // Compiled against this handle, so its execute joins the transaction begun below.
        RadiusDBModel.RadiusReplace radiusReplace = new RadiusDBModel.RadiusReplace(database);

        try {
            // insert radius
            database.beginTransaction();

            // insert a radius
            radiusReplace.bind(Long.valueOf(item.getId()), item.getValue());
            radiusReplace.program.execute();

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LOGE(TAG, "insertItem() radius item - " + item.getValue() +
                    " fail: " + e.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertItems(List<Radius> items) {
        // One transaction per radius, so a failed insert leaves the others written.
        for (Radius placeId : items) {
            insertItem(placeId);
        }
    }

    /**
     * Returns the first row whose id matches as a Radius, or absent when none matches or a
     * SQLiteException is thrown.
     */
    @Override
    public Optional<Radius> queryItem(int id) {
        SQLiteDatabase database = mDBhelper.getReadableDatabase();

        // prepare statement
        SqlDelightStatement sqlQuerySelectedRadiusStatement =
                RadiusDB.FACTORY.radiusQuery(Long.valueOf(id));

        try {
            database.beginTransaction();

            // query a radius
            final Cursor cursor = database.rawQuery(sqlQuerySelectedRadiusStatement.statement,
                    sqlQuerySelectedRadiusStatement.args);
            if (cursor.moveToNext()) {
                int radius_id = RadiusDB.RADIUS_DB_ROW_MAPPER.map(cursor).id().intValue();
                double radius_value = RadiusDB.RADIUS_DB_ROW_MAPPER.map(cursor).value();

                // Returning here skips setTransactionSuccessful; as only a read ran, ending the
                // transaction in finally loses nothing.
                cursor.close();
                return Optional.fromNullable(new Radius(radius_id, radius_value));
            }
            cursor.close();

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOGE(TAG, "queryItem() query radius item - " + id +
                    " fail: " + e.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }

        return Optional.absent();
    }

    /**
     * Returns every radius row in cursor order; an empty table gives an empty list, and a failure
     * mid-read keeps the items already added.
     */
    @Override
    public List<Radius> queryItems() {
        List<Radius> radiusList = new ArrayList<>();
        SQLiteDatabase database = mDBhelper.getReadableDatabase();

        // prepare statement
        SqlDelightStatement sqlQueryRadiusStatement =
                RadiusDB.FACTORY.radiusQueryAll();

        try {
            database.beginTransaction();

            // query all radius items
            final Cursor cursor = database.rawQuery(sqlQueryRadiusStatement.statement,
                    sqlQueryRadiusStatement.args);
            while (cursor.moveToNext()) {
                int radius_id = RadiusDB.RADIUS_DB_ROW_MAPPER.map(cursor).id().intValue();
                double radius_value = RadiusDB.RADIUS_DB_ROW_MAPPER.map(cursor).value();

                radiusList.add(new Radius(radius_id, radius_value));
            }
            cursor.close();

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOGE(TAG, "queryItems() query radius items fail: " + e.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }

        return radiusList;
    }

    /**
     * Runs the delete statement in a transaction, so a SQLiteException leaves the table as it was.
     */
    @Override
    public void deleteAllItems() {
        SQLiteDatabase database = mDBhelper.getWritableDatabase();
        RadiusDBModel.RadiusDelete radiusDelete = new RadiusDBModel.RadiusDelete(database);

        try {
            // delete radius
            database.beginTransaction();

            // delete radius
            radiusDelete.program.execute();

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOGE(TAG, "deleteAllItems() delete radius item fail: " + e.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }
    }
}
