/*
 * Reads and writes Account rows through an ORMLite DAO, matching every update and delete on the
 * userId column rather than on the id key. Two short flag columns, isCurrentLoginAccount and
 * isLastLoginAccount, mark the signed-in account and the one signed in before it, and platform
 * value -1 marks temporary accounts. The list and last-login queries hide those temporary rows
 * unless the "is_temp_account_show" preference read from CacheStore is true. Update and delete
 * methods return ORMLite's row count, so 0 means no row had that userId.
 */
package com.evdavan.sdk.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.cache.CacheStore;

import java.sql.SQLException;
import java.util.List;

public final class AccountDao {

	private DatabaseHelper databaseHelper;

	/**
	 * Typed DAO whose calls throw unchecked exceptions instead of SQLException; it is built from
	 * the helper given to the constructor.
	 */
	private RuntimeExceptionDao<Account, Integer> dao;

	public AccountDao(DatabaseHelper helper) {
		this.databaseHelper = helper;
		if (dao == null) {
			dao = this.databaseHelper.getRuntimeExceptionDao(Account.class);
		}
	}

	public final int deleteAccount(long userId) throws SQLException {
		DeleteBuilder<Account, Integer> builder = dao.deleteBuilder();
		builder.where().eq("userId", userId);
		return builder.delete();
	}

	public final int updateNickName(long userId, String name) throws SQLException {
		UpdateBuilder<Account, Integer> builder = dao.updateBuilder();
		builder.updateColumnValue("nick", name).where().eq("userId", userId);
		return builder.update();
	}

	public final int addAccount(Account account) {
		return dao.create(account);
	}

	/**
	 * queryForFirst gives null when no row has the flag set, and only the first match if several
	 * rows do.
	 */
	public final Account queryCurrentLoginAccount() throws SQLException {
		QueryBuilder<Account, Integer> builder = dao.queryBuilder();
		builder.where().eq("isCurrentLoginAccount", (short) 1);
		return builder.queryForFirst();
	}

	/**
	 * Searches the filtered list from queryAccountList, so while the preference is false a
	 * temporary account (platform -1) is not found and null is returned.
	 */
	public final Account findByUserId(Context context, long userId) throws SQLException {
		List<Account> list = queryAccountList(context);
		if (list != null && !list.isEmpty()) {
			for (Account account : list) {
				if (account.getUserId() == userId) {
					return account;
				}
			}
		}
		return null;
	}

	public final List<Account> queryAccountList(Context context) throws SQLException {
		QueryBuilder<Account, Integer> builder = dao.queryBuilder();
		boolean showTemp = CacheStore.getPreferenceBoolean(context,
				"is_temp_account_show");
		if (!showTemp) {
			// Temporary rows are dropped only when the preference reads false.
			builder.where().ne("platform", (short) -1);
		}
		// Highest id first; rows with ids 3, 7 and 5 come back as 7, 5, 3.
		builder.orderBy("id", false);
		return builder.query();
	}

	public final int updateAvatar(long userId, String path) throws SQLException {
		UpdateBuilder<Account, Integer> builder = dao.updateBuilder();
		builder.updateColumnValue("avatar", path).where().eq("userId", userId);
		return builder.update();
	}

	/**
	 * Clears the current-login flag on every other flagged account and leaves the account's own
	 * row untouched.
	 */
	public final int clearCurrentLogin(Account account) throws SQLException {
		UpdateBuilder<Account, Integer> builder = dao.updateBuilder();
		builder.updateColumnValue("isCurrentLoginAccount", (short) 0).where()
				.ne("userId", account.getUserId()).and().eq("isCurrentLoginAccount", (short) 1);
		return builder.update();
	}

	/**
	 * Ignores the preference and returns the first platform -1 row, or null if there is none.
	 */
	public final Account queryTempAccount() throws SQLException {
		QueryBuilder<Account, Integer> builder = dao.queryBuilder();
		builder.where().eq("platform", (short) -1);
		return builder.queryForFirst();
	}

	public final Account queryLastLoginAccount(Context context) throws SQLException {
		QueryBuilder<Account, Integer> builder = dao.queryBuilder();
		Where<Account, Integer> where = builder.where();
		where.eq("isCurrentLoginAccount", (short) 0).and().eq("isLastLoginAccount", (short) 1);
		boolean showTemp = CacheStore.getPreferenceBoolean(context,
				"is_temp_account_show");
		if (!showTemp) {
			where.and().ne("platform", (short) -1);
		}
		return builder.queryForFirst();
	}

	/**
	 * Unlike queryAccountList this does not read the preference; it returns every temporary row
	 * except those of the given user.
	 */
	public final List<Account> queryTempAccounts(long userId) throws SQLException {
		QueryBuilder<Account, Integer> builder = dao.queryBuilder();
		builder.where().ne("userId", userId).and().eq("platform", (short) -1);
		return builder.query();
	}

	public final int updateToken(long userId, String token) throws SQLException {
		UpdateBuilder<Account, Integer> builder = dao.updateBuilder();
		builder.updateColumnValue("token", token).where().eq("userId", userId);
		return builder.update();
	}

	/**
	 * Clears only the current-login flag and leaves the last-login flag as it was; DatabaseManager
	 * pairs this call with setLastLogin.
	 */
	public final int setLogout(Account account) throws SQLException {
		UpdateBuilder<Account, Integer> builder = dao.updateBuilder();
		builder.updateColumnValue("isCurrentLoginAccount", (short) 0).where()
				.eq("userId", account.getUserId());
		return builder.update();
	}

	/**
	 * Two separate updates: first flag this user's rows, then clear the flag on every other row,
	 * so afterwards only this user's rows carry it. Only the first count is returned. The pair is
	 * not atomic here; DatabaseManager.setAccountLogout runs it inside a transaction.
	 */
	public final int setLastLogin(Account account) throws SQLException {
		UpdateBuilder<Account, Integer> builder = dao.updateBuilder();
		builder.updateColumnValue("isLastLoginAccount", (short) 1).where()
				.eq("userId", account.getUserId());
		int result = builder.update();
		builder = dao.updateBuilder();
		builder.updateColumnValue("isLastLoginAccount", (short) 0).where()
				.ne("userId", account.getUserId());
		builder.update();
		return result;
	}

	public final int updatePhone(Account account) throws SQLException {
		UpdateBuilder<Account, Integer> builder = dao.updateBuilder();
		builder.updateColumnValue("phone", account.getPhone()).where()
				.eq("userId", account.getUserId());
		return builder.update();
	}

	public final int updateEmail(Account account) throws SQLException {
		UpdateBuilder<Account, Integer> builder = dao.updateBuilder();
		builder.updateColumnValue("email", account.getEmail()).where()
				.eq("userId", account.getUserId());
		return builder.update();
	}

}
