/*
 * Static settings that DatabaseHelper reads at construction: the file-name prefix and the entity
 * classes whose tables are created.
 */
package com.evdavan.sdk.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.evdavan.sdk.bean.Account;

public final class DatabaseConfig extends OrmLiteConfigUtil {

	public static String databaseName;

	/**
	 * 需要创建的表
	 */
	public static Class<?>[] tableClasses = new Class[] {
			Account.class,
	};

	public static void setDatabaseName(String name) {
		databaseName = name;
	}

}
