/*
 * Wraps AccountDao behind one process-wide instance that opens the ORMLite helper on demand and
 * releases it when no call is still using it. Each public method calls open(), runs AccountDao
 * queries, logs any SQLException under the "DatabaseManager" tag and returns false or null, then
 * calls close() in finally. open() and close() keep a reference count, so nested calls such as
 * deleteTempAccount calling deleteAccount keep the helper alive until the outermost close().
 * saveAccount and setAccountLogout run their flag changes inside a SQLite transaction on the
 * writable database taken at open time.
 */
package com.evdavan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evdavan.sdk.bean.Account;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO操作的管理类
 */
public final class DatabaseManager {

	private static DatabaseManager instance;
	private static Context appContext;
	private DatabaseHelper helper;
	private SQLiteDatabase database;
	private AccountDao accountDao;
	private int refCount;

	public DatabaseManager() {

	}

	public static synchronized DatabaseManager getInstance(Context context) {
		// Each call replaces the stored context, even when the instance already exists; only the
		// application context is kept, never the caller's own context.
		appContext = context.getApplicationContext();
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	/**
	 * The helper, the writable database and the AccountDao are created only on the first open
	 * after a release; later opens only raise the count.
	 */
	private synchronized void open() throws SQLException {
		refCount++;
		if (helper == null) {
			helper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
			database = helper.getWritableDatabase();
			accountDao = new AccountDao(helper);
		}
	}

	/**
	 * Releases the helper once the count drops to 0 or below; accountDao stays set and is replaced
	 * on the next first open.
	 */
	private synchronized void close() {
		refCount--;
		if (refCount <= 0 && helper != null) {
			OpenHelperManager.releaseHelper();
			database = null;
			helper = null;
		}
	}

	private boolean updateAccount(Account account) {
		boolean result;
		try {
			open();
			// Removes any stored row with the same userId, so saving replaces it instead of adding
			// a second row; this delete runs before the transaction begins.
			deleteAccount(account.getUserId());
			database.beginTransaction();
			result = accountDao.addAccount(account) > 0;
			if (result) {
				// Clears the current-login flag on other accounts; the saved row keeps whatever
				// flag values the caller set on the Account.
				accountDao.clearCurrentLogin(account);
			} else {
				// Returning here skips setTransactionSuccessful, so endTransaction in finally
				// rolls the insert back.
				return false;
			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when updateAccount : " + e.getMessage());
			return false;
		} finally {
			if (database != null) {
				database.endTransaction();
			}
			close();
		}
		return result;
	}

	public final synchronized Account getCurrentLoginAccount() {
		try {
			open();
			return accountDao.queryCurrentLoginAccount();
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when getCurrentLoginAccount : " + e.getMessage());
		} finally {
			close();
		}
		return null;
	}

	public final boolean deleteAccount(long userId) {
		boolean result = false;
		try {
			open();
			result = accountDao.deleteAccount(userId) > 0;
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when deleteAccount : " + e.getMessage());
		} finally {
			close();
		}
		return result;
	}

	public final boolean updateNickName(long userId, String name) {
		boolean result = false;
		try {
			open();
			result = accountDao.updateNickName(userId, name) > 0;
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when updateNickName : " + e.getMessage());
		} finally {
			close();
		}
		return result;
	}

	public final boolean setTokenError(Account account) {
		boolean result = false;
		try {
			open();
			// Stores an empty token, not null, for the account's userId; true when a row matched.
			result = accountDao.updateToken(account.getUserId(), "") > 0;
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when setTokenError : " + e.getMessage());
		} finally {
			close();
		}
		return result;
	}

	public final synchronized List<Account> getAccountList() {
		try {
			open();
			return accountDao.queryAccountList(appContext);
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when getAccountList : " + e.getMessage());
		} finally {
			close();
		}
		return null;
	}

	/**
	 * 删除除指定用户外的游客账号
	 */
	public final boolean deleteTempAccount(long userId) {
		boolean result = false;
		try {
			open();
			List<Account> list = accountDao.queryTempAccounts(userId);
			for (Account account : list) {
				// Results are ORed, so the method returns true if at least one delete removed a
				// row; with two accounts found and only one removed, it still returns true.
				result |= deleteAccount(account.getUserId());
			}
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when deleteTempAccount : " + e.getMessage());
		} finally {
			close();
		}
		return result;
	}

	public final boolean updateAvatar(long userId, String path) {
		boolean result = false;
		try {
			open();
			result = accountDao.updateAvatar(userId, path) > 0;
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when updateAvatar : " + e.getMessage());
		} finally {
			close();
		}
		return result;
	}

	/**
	 * 保存账号数据到数据库
	 */
	public final boolean saveAccount(Account account) {
		return updateAccount(account);
	}

	public final Account getTempAccount() {
		try {
			open();
			return accountDao.queryTempAccount();
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when getTempAccount : " + e.getMessage());
		} finally {
			close();
		}
		return null;
	}

	/**
	 * Returns null both when no visible account matches (findByUserId applies the temp-account
	 * preference) and on error.
	 */
	public final String getToken(long uid) {
		try {
			open();
			Account account = accountDao.findByUserId(appContext, uid);
			if (account == null) {
				return null;
			}
			return account.getToken();
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when getToken : " + e.getMessage());
		} finally {
			close();
		}
		return null;
	}

	public final boolean setAccountLogout(Account account) {
		boolean result = false;
		// A null account returns false without opening the database.
		if (account != null) {
			try {
				open();
				database.beginTransaction();
				result = accountDao.setLogout(account) > 0;
				// Only when a row's current-login flag was cleared does setLastLogin mark it and
				// unflag all others, inside the same transaction; otherwise the last-login flags
				// are left unchanged.
				if (result) {
					accountDao.setLastLogin(account);
				}
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				Log.e("DatabaseManager", "error when setAccountLogout : " + e.getMessage());
				// Reports false even if setLogout already succeeded; the transaction was not
				// marked successful, so endTransaction rolls back both updates.
				result = false;
			} finally {
				if (database != null) {
					database.endTransaction();
				}
				close();
			}
		}
		return result;
	}

	public final Account getLastLoginAccount() {
		try {
			open();
			return accountDao.queryLastLoginAccount(appContext);
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when getLastLoginAccount : " + e.getMessage());
		} finally {
			close();
		}
		return null;
	}

	public final boolean updatePhone(Account account) {
		boolean result = false;
		try {
			open();
			result = accountDao.updatePhone(account) > 0;
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when updatePhone : " + e.getMessage());
		} finally {
			close();
		}
		return result;
	}

	public final boolean updateEmail(Account account) {
		boolean result = false;
		try {
			open();
			result = accountDao.updateEmail(account) > 0;
		} catch (SQLException e) {
			Log.e("DatabaseManager", "error when updateEmail : " + e.getMessage());
		} finally {
			close();
		}
		return result;
	}
}
