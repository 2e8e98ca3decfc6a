/*
 * Stores cities with their districts and hotspots in a SQLite database taken from the injected
 * DBHelper, and reads them back either as one row or as a full tree. Writes and reads go through
 * SQLDelight statements and row mappers. Each method that opens the database wraps its work in its
 * own transaction, marks it successful only if no SQLiteException was thrown, and ends it in a
 * finally block. queryItems rebuilds each City with one district query and one hotspot query per
 * city row. A SQLiteException is logged under TAG and swallowed, so callers get no effect, an
 * absent Optional or a partial list instead of an exception.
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
import tw.norratec.gulu.io.db.CitiesDBModel;
import tw.norratec.gulu.io.db.CityDB;
import tw.norratec.gulu.io.db.DistrictDB;
import tw.norratec.gulu.io.db.DistrictsDBModel;
import tw.norratec.gulu.io.db.HotspotsDB;
import tw.norratec.gulu.io.db.HotspotsDBModel;
import tw.norratec.gulu.model.City;
import tw.norratec.gulu.model.District;
import tw.norratec.gulu.model.Hotspot;
import tw.norratec.gulu.model.Place;
import tw.norratec.gulu.util.LogUtils;

/**
 * Implements IDBManager for City, and adds queryItem(int, ContentType), a lookup chosen by type
 * that can return a City, District or Hotspot as a Place.
 */
@Singleton
public class PlacesDBManager implements IDBManager<City> {

    private static final String TAG = LogUtils.makeLogTag(PlacesDBManager.class);

    private Context mContext;
    /**
     * Source of the readable and writable SQLiteDatabase handles used by every query and write
     * below.
     */
    private DBHelper mDBHelper;

    @Inject
    public PlacesDBManager(@ApplicationContext Context context,
                           DBHelper dbHelper) {
        mContext = context;
        mDBHelper = dbHelper;
    }

    @Override
    public void insertItem(City item) {
        // All three statements are compiled against this one handle, so every execute below runs
        // inside the transaction begun on it.
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        CitiesDBModel.CityReplace cityReplace = new CitiesDBModel.CityReplace(database);
        DistrictsDBModel.DistrictReplace districtReplace = new DistrictsDBModel.DistrictReplace(database);
        HotspotsDBModel.HotspotsReplace hotspotReplace = new HotspotsDBModel.HotspotsReplace(database);

        // The city id is boxed once and used both as the city row's key and as the third bind
        // argument of every district and hotspot row.
        Long city_id = Long.valueOf(item.getId());
        try {
            // insert city, district and hotspot - as a transaction
            database.beginTransaction();

            // insert a city
            cityReplace.bind(city_id, item.getName());
            cityReplace.program.execute();

            // insert districts if any
            if (item.getDistricts().isPresent()) {
                // An absent Optional skips this block entirely, and a present but empty list
                // writes no district rows.
                for (District district : item.getDistricts().get()) {
                    Long district_id = Long.valueOf(district.getId());
                    // The same compiled statement is rebound for each district, and each execute
                    // writes that row before the next bind overwrites the arguments.
                    districtReplace.bind(district_id, district.getName(), city_id);
                    districtReplace.program.execute();
                }
            }

            // insert hotspots if any
            if (item.getHotspots().isPresent()) {
                for (Hotspot hotspot : item.getHotspots().get()) {
                    Long hotspot_id = Long.valueOf(hotspot.getId());
                    hotspotReplace.bind(hotspot_id, hotspot.getName(), city_id);
                    hotspotReplace.program.execute();
                }
            }

            // Reached only if every execute succeeded; if one throws, this is skipped and
            // endTransaction rolls back the whole city, so a failure on the third hotspot leaves
            // none of this city's rows written.
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            // Only SQLiteException is caught; it is logged with the city name and not rethrown, so
            // the caller cannot tell the write failed.
            LOGE(TAG, "insertItem() place item - " + item.getName() +
                    " fail: " + e.getLocalizedMessage());
        } finally {
            // Runs on success and failure alike, so the transaction never stays open on this
            // handle.
            database.endTransaction();
        }
    }

    @Override
    public void insertItems(List<City> items) {
        // Each city goes through insertItem in its own transaction, so a failed city is rolled
        // back alone while the cities before and after it stay written.
        for (City city : items) {
            insertItem(city);
        }
    }

    @Override
    public Optional<City> queryItem(int id) {
        return null;
    }

    /**
     * Looks up one row by id in the table chosen by type; for example queryItem(5, district) gives
     * a District with id 5, its name and its stored city_id, or absent if no row matches. A City
     * built here has null district and hotspot lists.
     */
    public Optional<Place> queryItem(int id, Place.ContentType type) {
        Long _id = Long.valueOf(id);

        SQLiteDatabase database = mDBHelper.getReadableDatabase();

        // prepare statement
        SqlDelightStatement sqlCityStatement = CityDB.FACTORY.cityQuery(_id);
        // All three statements are built whatever the type, but only the one matching the switch
        // is run.
        SqlDelightStatement sqlDistrictStatement = DistrictDB.FACTORY.districtQueryById(_id);
        SqlDelightStatement sqlHotspotStatement = HotspotsDB.FACTORY.hotspotQueryById(_id);

        try {
            database.beginTransaction();

            switch (type) {
                case city:
                    final Cursor cCity = database.rawQuery(sqlCityStatement.statement, sqlCityStatement.args);
                    // Only the first matching row is read; on a fresh cursor moveToNext moves to
                    // that first row.
                    if (cCity.moveToNext()) {
                        int city_id = CityDB.CITY_DB_ROW_MAPPER.map(cCity).id().intValue();
                        String city_name = CityDB.CITY_DB_ROW_MAPPER.map(cCity).name();

                        // Marks success and closes the cursor before returning; the finally block
                        // still ends the transaction after the return value is built.
                        database.setTransactionSuccessful();
                        cCity.close();
                        return Optional.fromNullable(new City(city_id, city_name, null, null));
                    }
                    cCity.close();
                    break;

                case district:
                    final Cursor cDistrict = database.rawQuery(sqlDistrictStatement.statement, sqlDistrictStatement.args);
                    if (cDistrict.moveToNext()) {
                        int district_id = DistrictDB.DISTRICT_DB_ROW_MAPPER.map(cDistrict).id().intValue();
                        String district_name = DistrictDB.DISTRICT_DB_ROW_MAPPER.map(cDistrict).name();
                        int city_id = DistrictDB.DISTRICT_DB_ROW_MAPPER.map(cDistrict).city_id().intValue();

                        database.setTransactionSuccessful();
                        cDistrict.close();
                        return Optional.fromNullable(new District(district_id, district_name, city_id));
                    }
                    cDistrict.close();
                    break;

                case hotspot:
                    final Cursor cHotspot = database.rawQuery(sqlHotspotStatement.statement, sqlHotspotStatement.args);
                    if (cHotspot.moveToNext()) {
                        int hotspot_id = HotspotsDB.HOTSPOTS_DB_ROW_MAPPER.map(cHotspot).id().intValue();
                        String hotspot_name = HotspotsDB.HOTSPOTS_DB_ROW_MAPPER.map(cHotspot).name();
                        int city_id = HotspotsDB.HOTSPOTS_DB_ROW_MAPPER.map(cHotspot).city_id().intValue();

                        database.setTransactionSuccessful();
                        cHotspot.close();
                        return Optional.fromNullable(new Hotspot(hotspot_id, hotspot_name, city_id));
                    }
                    cHotspot.close();
                    break;

                default:
                    break;
            }
            // Reached whenever the switch breaks, which happens both when the type has no case and
            // when the chosen query found no row, so a missing id also logs this message.
            LOGE(TAG, "Unsupported place type");
        } catch (SQLiteException e) {
            LOGE(TAG, "queryItem() query place item - " + _id + " fail " + e.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }

        // Absent both after a caught SQLiteException and after the switch breaks without a match.
        return Optional.absent();
    }

    /**
     * Returns every city with its districts and hotspots filled in, using one city query plus two
     * child queries per city, all in one read transaction; 3 cities cost 7 queries.
     */
    @Override
    public List<City> queryItems() {
        List<City> placeList = new ArrayList<>();
        SQLiteDatabase database = mDBHelper.getReadableDatabase();

        // prepare statement
        SqlDelightStatement sqlCitiesStatement = CityDB.FACTORY.citiesQueryAll();

        try {
            database.beginTransaction();

            // query all cities
            final Cursor cCity = database.rawQuery(sqlCitiesStatement.statement, sqlCitiesStatement.args);
            // The city cursor stays open while the nested district and hotspot cursors run on the
            // same database handle.
            while (cCity.moveToNext()) {
                int city_id = CityDB.CITY_DB_ROW_MAPPER.map(cCity).id().intValue();
                String city_name = CityDB.CITY_DB_ROW_MAPPER.map(cCity).name();
                List<District> districts = new ArrayList<>();
                List<Hotspot> hotspots = new ArrayList<>();

                SqlDelightStatement sqlDistrictsStatement =
                        DistrictDB.FACTORY.districtQueryByCityId(Long.valueOf(city_id));
                final Cursor cDistrict = database.rawQuery(
                        sqlDistrictsStatement.statement, sqlDistrictsStatement.args);
                while (cDistrict.moveToNext()) {
                    int district_id = DistrictDB.DISTRICT_DB_ROW_MAPPER.map(cDistrict).id().intValue();
                    String district_name = DistrictDB.DISTRICT_DB_ROW_MAPPER.map(cDistrict).name();

                    // The district's parent id comes from the outer loop, not from the district
                    // row.
                    districts.add(new District(district_id, district_name, city_id));
                }
                cDistrict.close();

                SqlDelightStatement sqlHotspotsStatement =
                        HotspotsDB.FACTORY.hotspotQueryByCityId(Long.valueOf(city_id));
                final Cursor cHotspot = database.rawQuery(
                        sqlHotspotsStatement.statement, sqlHotspotsStatement.args);
                while (cHotspot.moveToNext()) {
                    int hotspot_id = HotspotsDB.HOTSPOTS_DB_ROW_MAPPER.map(cHotspot).id().intValue();
                    String hotspot_name = HotspotsDB.HOTSPOTS_DB_ROW_MAPPER.map(cHotspot).name();

                    hotspots.add(new Hotspot(hotspot_id, hotspot_name, city_id));
                }
                cHotspot.close();

                // The lists here are never null, only possibly empty, unlike the City returned by
                // queryItem.
                placeList.add(new City(city_id, city_name, districts, hotspots));
            }
            cCity.close();

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOGE(TAG, "queryItems() query place items fail " + e.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }

        // If a SQLiteException stops the loop, the list still holds the cities added before the
        // failure.
        return placeList;
    }

    /**
     * Runs the city, district and hotspot delete statements in one transaction, so a
     * SQLiteException in any of them leaves all three tables as they were.
     */
    @Override
    public void deleteAllItems() {
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        CitiesDBModel.CityDelete cityDelete = new CitiesDBModel.CityDelete(database);
        DistrictsDBModel.DistrictDelete districtDelete = new DistrictsDBModel.DistrictDelete(database);
        HotspotsDBModel.HotspotDelete hotspotDelete = new HotspotsDBModel.HotspotDelete(database);

        try {
            // delete city, districts and hotspots - as a transaction
            database.beginTransaction();

            // delete city
            cityDelete.program.execute();

            // delete districts
            districtDelete.program.execute();

            // delete hotspots
            hotspotDelete.program.execute();

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LOGE(TAG, "deleteAllItems() delete place items fail: " + e.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }
    }
}
