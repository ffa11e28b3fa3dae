/*
 * Opens the SQLite database file through ORMLite and, when the file is first created, builds one
 * table for each class listed in DatabaseConfig.tableClasses. The upgrade and downgrade hooks
 * leave existing tables as they are.
 */
package com.evdavan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public DatabaseHelper(Context context) {
		// File name is DatabaseConfig.databaseName followed by "evdavan_sdk_2.db"; an unset name
		// gives a "null" prefix. Schema version is 1.
		super(context, DatabaseConfig.databaseName + "evdavan_sdk_2.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> clazz : DatabaseConfig.tableClasses) {
				TableUtils.createTable(connectionSource, clazz);
			}
		} catch (SQLException e) {
			// Rethrows as an unchecked exception because this override cannot declare
			// SQLException, so a failed table creation ends onCreate.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVer, int newVer) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int fromVer, int toVer) {

	}

}
