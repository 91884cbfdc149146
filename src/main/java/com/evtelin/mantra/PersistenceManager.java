/*
 * Creates the app's two tables on first use and hands out one helper shared across the app. When
 * the schema version changes, both tables are dropped and rebuilt empty. The remaining methods
 * pass straight through to insert, query and delete on a database that the caller obtains from
 * getWriteHandle.
 */
package com.evtelin.mantra;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtelin.mantra.utills.Constants;

/**
 * The app's SQLite database: LocationDetails caches every vehicle row the dashboard loads,
 * GCMDetails keeps the push alerts. Values are stored as text, as the readers parse them.
 */
public class PersistenceManager extends SQLiteOpenHelper {

	/**
	 * Shared by every caller; getInstance is synchronized so that only one helper is built at a
	 * time.
	 */
	private static PersistenceManager instance = null;
	private final Context context;

	private PersistenceManager(Context context) {
		super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
		this.context = context;
	}

	/** One helper per application (a new one if the application changed, as under tests). */
	public static synchronized PersistenceManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The application context is compared by identity, so a different application object
		// replaces the helper.
		if (instance == null || instance.context != app) {
			if (instance != null) {
				// Closes the old helper's database before the new helper takes its place.
				instance.close();
			}
			instance = new PersistenceManager(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable(Constants.LocationDetails_Table, Constants.Device_Sno,
				Constants.DeviceId_Column, Constants.DisplayName_Column, Constants.DeviceType_Column,
				Constants.DateTime_Column, Constants.Latitude_Column, Constants.Longitude_Column,
				Constants.Heading_Column, Constants.Vehicle_type, Constants.SpeedKPH_Column,
				Constants.ACStatus_Column, Constants.TotalDistance_Column, Constants.Ignition_Column,
				Constants.Status_Column, Constants.Address_Column, Constants.AcStatus1_Column,
				Constants.Temperature_Column));
		db.execSQL(createTable(Constants.GCMDetails_Table, "id", Constants.Clm_msgtouser,
				Constants.Clm_contentToUser, Constants.Clm_alertToUser, Constants.Clm_currenttime,
				Constants.Clm_deviceId));
	}

	/**
	 * For example, table "T" with key "id" and columns a and b gives "CREATE TABLE T (id INTEGER
	 * PRIMARY KEY AUTOINCREMENT, a TEXT, b TEXT)".
	 */
	private static String createTable(String table, String key, String... columns) {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (" + key
				+ " INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : columns) {
			sql.append(", ").append(column).append(" TEXT");
		}
		return sql.append(")").toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade deletes every cached vehicle row and every stored alert.
		db.execSQL("DROP TABLE IF EXISTS " + Constants.LocationDetails_Table);
		db.execSQL("DROP TABLE IF EXISTS " + Constants.GCMDetails_Table);
		onCreate(db);
	}

	public SQLiteDatabase getWriteHandle() {
		// The first call opens the database, creating or upgrading it if needed.
		return getWritableDatabase();
	}

	public long insertValues(SQLiteDatabase db, String table, String nullColumnHack,
			ContentValues values) {
		// SQLiteDatabase.insert returns the new row id, or -1 on error.
		return db.insert(table, nullColumnHack, values);
	}

	public Cursor readValues(SQLiteDatabase db, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public int deleteValues(SQLiteDatabase db, String table, String whereClause,
			String[] whereArgs) {
		// Returns the number of rows removed; a null where clause deletes every row.
		return db.delete(table, whereClause, whereArgs);
	}
}
