/*
 * Wraps one SQLite file holding a key-value cache table, plus generic insert, update, delete and
 * query calls on any table. Every public data method follows the same cycle: take the fair lock,
 * open or reuse the connection through getWritableDatabase, do its work (writes inside a
 * transaction), then close the connection and release the lock in finally. Because each call
 * closes the database, the next call reopens it and the version check runs again.
 */
package com.prilalor.business.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prilalor.lib.bean.ConfigDataCacheEntity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.utils.LogUtils;
import com.prilalor.lib.utils.SqliteUtils;
import com.prilalor.lib.utils.SqliteUtils.SqliteDataType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataBaseHelper {
	private static DataBaseHelper instance;

	/**
	 * Cache rows are keyed by the whereinfo string itself.
	 */
	private final static String T_config_cache = "t_minidata_cache";
	/**
	 * Holds the CREATE statement text produced in the static block and run by onCreate on a fresh
	 * database.
	 */
	public static String T_config_cache_create = "";
	
	static {
		// Cache table columns: an integer id key, the whereinfo key, the cached text and a version
		// number.
		List<String> t_config_cache_columns = new ArrayList<String>();
		t_config_cache_columns.add(SqliteUtils.getColumnString("id", SqliteDataType.Integer, false, true));
		t_config_cache_columns.add(SqliteUtils.getColumnString("whereinfo", SqliteDataType.Text, false));
		t_config_cache_columns.add(SqliteUtils.getColumnString("datacache", SqliteDataType.Text, true));
		// 版本信息
		t_config_cache_columns.add(SqliteUtils.getColumnString("version", SqliteDataType.Integer, true));
		
		// 生成建库的脚本
		T_config_cache_create = SqliteUtils.getSqlString(T_config_cache, t_config_cache_columns);
		
		List<String> t_user_info_columns = new ArrayList<String>();
		t_user_info_columns.add(SqliteUtils.getColumnString("id", SqliteDataType.Integer, false, true));
		t_user_info_columns.add(SqliteUtils.getColumnString("whereinfo", SqliteDataType.Text, false));
		t_user_info_columns.add(SqliteUtils.getColumnString("datacache", SqliteDataType.Text, true));
		t_user_info_columns.add(SqliteUtils.getColumnString("version", SqliteDataType.Integer, true));
		T_config_cache_create = SqliteUtils.getSqlString(T_config_cache, t_config_cache_columns);
		
	}
	
	/**
	 * Fair lock (true), so waiting threads acquire it in arrival order; it guards the shared
	 * mDatabase field that every method opens and closes.
	 */
	private final ReentrantLock mLock = new ReentrantLock(true);
	// 标准的SqliteDatabase 对象
	private SQLiteDatabase mDatabase = null;
	private File mDbFile = null;
	/**
	 * Schema version target, copied from the business Constant.DB_VERSION at construction.
	 */
	private final int mNewVersion;
	
	
	public DataBaseHelper() {
		// The directory comes from the library Constant.DB_DIR and is created with its parents if
		// missing, before the kuailai.db file handle is built.
		File mDbDir = new File(Constant.DB_DIR);
		if (!mDbDir.exists())
			mDbDir.mkdirs();
		mDbFile = new File(mDbDir, "kuailai.db");
		
		// Fully qualified because the imported Constant is the library one, not the business one.
		mNewVersion = com.prilalor.business.common.Constant.DB_VERSION;
	}

	/**
	 * Exposes the same lock the data methods use, so outside code holding it is serialised with
	 * them.
	 */
	public ReentrantLock getLock() {
		return mLock;
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	public static DataBaseHelper getInstance() {
		if (instance == null)
			instance = new DataBaseHelper();
		return instance;
	}

	/**
	 * 得到数据库
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {

		// Reuse only a connection that is open and writable; any other existing handle is closed
		// and dropped so a fresh one replaces it.
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase;
		}

		if (mDatabase != null) {
			if (mDatabase.isOpen()) {
				mDatabase.close();
			}
			mDatabase = null;
		}
		// 打开数据库，如果不存在则新建
		if (mDbFile == null) {
			// A null file would give an in-memory database; the constructor always sets mDbFile,
			// so the file branch is the one taken.
			mDatabase = SQLiteDatabase.create(null);
		} else {
			mDatabase = SQLiteDatabase.openOrCreateDatabase(mDbFile, null);
		}
		// 检查数据库版本
		int version = mDatabase.getVersion();
		// Example: with DB_VERSION 1, a new file reports version 0, so onCreate builds the cache
		// table and the version becomes 1; on later opens 1 equals 1 and this block is skipped. A
		// stored 1 with a target of 2 would go to onUpgrade instead.
		if (version != mNewVersion) {
			mDatabase.beginTransaction();
			if (version == 0) {
				onCreate();
			} else {
				onUpgrade(version, mNewVersion);
			}
			// Setting the version inside the same transaction means the schema work and the
			// version number commit together.
			mDatabase.setVersion(mNewVersion);
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		}

		return mDatabase;
	}
	
	/**
	 * Runs with mDatabase already open and inside the transaction begun by getWritableDatabase, so
	 * it must be called only from there.
	 */
	public void onCreate() {
		// 公共的
		mDatabase.execSQL(T_config_cache_create);
	}
	
	/**
	 * Called for any nonzero stored version that differs from mNewVersion; it makes no changes, so
	 * only the version number is updated.
	 */
	public void onUpgrade(int oldVersion, int newVersion) {
	}
	
	/**
	 * Replaces the row for this key: delete, then insert, in one transaction, so a key holds at
	 * most one row.
	 */
	public void insertConfigDataCache(String whereinfo, String datacache, long currentVersion) {
		try {
			mLock.lock();
			getWritableDatabase();
			if (mDatabase != null) {
				mDatabase.beginTransaction();
				try {
					mDatabase.delete(T_config_cache, "whereinfo=?", new String[] { whereinfo });
					ContentValues cv = new ContentValues();
					cv.put("whereinfo", whereinfo);
					cv.put("datacache", datacache);
					cv.put("version", currentVersion);
					mDatabase.insert(T_config_cache, null, cv);
					mDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
				}
				// When the inner block threw, setTransactionSuccessful was skipped, so this ends
				// the transaction with a rollback and any earlier row for the key is kept.
				mDatabase.endTransaction();
			}
		} catch (Exception e) {
			LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
		} finally {
			// Closes the connection after every call; the next call reopens it through
			// getWritableDatabase.
			if (mDatabase != null) {
				if (mDatabase.isOpen())
					mDatabase.close();
			}
			mLock.unlock();
		}
	}

	/**
	 * Returns the first matching row as an entity, or null when no row matches or an error is
	 * logged.
	 */
	public ConfigDataCacheEntity getConfigDataCache(String whereinfo) {
		Cursor cs = null;
		ConfigDataCacheEntity configDataCache = null;
		try {
			mLock.lock();
			getWritableDatabase();
			if (mDatabase != null) {
				String select = "whereinfo=? ";
				String[] selectArgs = { whereinfo };

				cs = mDatabase.query(T_config_cache, null, select, selectArgs, null, null, null);
				// The early return for zero rows still runs the finally block, so the cursor,
				// connection and lock are released.
				if (cs.getCount() > 0) {
					while (cs.moveToNext()) {
						configDataCache = new ConfigDataCacheEntity();
						configDataCache.setId(cs.getInt(cs.getColumnIndexOrThrow("id")));
						configDataCache.setWhereinfo(cs.getString(cs.getColumnIndexOrThrow("whereinfo")));
						configDataCache.setDatacache(cs.getString(cs.getColumnIndexOrThrow("datacache")));
						configDataCache.setVersion(cs.getLong(cs.getColumnIndexOrThrow("version")));
						// break stops after the first row, so only one entity is built.
						break;
					}
				} else {
					return configDataCache;
				}
			}
		} catch (Exception e) {
			LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
		} finally {
			if (cs != null)
				cs.close();
			if (mDatabase != null) {
				if (mDatabase.isOpen())
					mDatabase.close();
			}
			mLock.unlock();
		}
		return configDataCache;
	}
	
	/**
	 * Inserts one row into any table in its own transaction; failures are logged, not thrown, so
	 * callers get no signal.
	 */
	public void insertTable(String tableName, ContentValues cv) {
		try {
			mLock.lock();
			getWritableDatabase();
			if (mDatabase != null) {
				mDatabase.beginTransaction();
				try {
					mDatabase.insert(tableName, null, cv);
					mDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
				}
				mDatabase.endTransaction();
			}
		} catch (Exception e) {
			LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
		} finally {
			if (mDatabase != null) {
				if (mDatabase.isOpen())
					mDatabase.close();
			}
			mLock.unlock();
		}
	}

	/**
	 * A null select updates every row of the table, as in the standard SQLiteDatabase.update.
	 */
	public void updateTable(String tableName, ContentValues cv, String select, String[] selectArgs) {
		try {
			mLock.lock();
			getWritableDatabase();
			if (mDatabase != null) {
				mDatabase.beginTransaction();
				try {
					mDatabase.update(tableName, cv, select, selectArgs);
					mDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
				}
				mDatabase.endTransaction();
			}
		} catch (Exception e) {
			LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
		} finally {
			if (mDatabase != null) {
				if (mDatabase.isOpen())
					mDatabase.close();
			}
			mLock.unlock();
		}
	}

	/**
	 * As with update, a null select removes all rows.
	 */
	public void deleteTable(String tableName, String select, String[] selectArgs) {
		try {
			mLock.lock();
			getWritableDatabase();
			if (mDatabase != null) {
				mDatabase.beginTransaction();
				try {
					mDatabase.delete(tableName, select, selectArgs);
					mDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
				}
				mDatabase.endTransaction();
			}
		} catch (Exception e) {
			LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
		} finally {
			if (mDatabase != null) {
				if (mDatabase.isOpen())
					mDatabase.close();
			}
			mLock.unlock();
		}
	}

	/**
	 * Builds one JSONObject per row keyed by column name, with every value turned into a string;
	 * an empty result gives an empty array and an error partway gives the rows read so far.
	 */
	public JSONArray getTableLists(String tableName, String select, String[] selectArgs) {
		Cursor cs = null;
		JSONArray jsonArrays = new JSONArray();
		try {
			mLock.lock();
			getWritableDatabase();
			if (mDatabase != null) {
				cs = mDatabase.query(tableName, null, select, selectArgs, null, null, null);
				if (cs.getCount() > 0) {
					while (cs.moveToNext()) {
						JSONObject jsonObject = new JSONObject();
						int cols = cs.getColumnCount();
						for (int i = 0; i < cols; i++) {
							// Appending an empty string turns a null column into the text null, so
							// the key is always present in the object.
							jsonObject.put(cs.getColumnName(i), cs.getString(i) + "");
						}
						jsonArrays.put(jsonObject);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
		} finally {
			if (cs != null)
				cs.close();
			if (mDatabase != null) {
				if (mDatabase.isOpen())
					mDatabase.close();
			}
			mLock.unlock();
		}
		return jsonArrays;
	}
	
	/**
	 * Same as the three-argument version but passes orderBy as the ORDER BY clause; a null orderBy
	 * gives the same query as the other overload.
	 */
	public JSONArray getTableLists(String tableName, String select, String[] selectArgs , String orderBy) {
		Cursor cs = null;
		JSONArray jsonArrays = new JSONArray();
		try {
			mLock.lock();
			getWritableDatabase();
			if (mDatabase != null) {
				cs = mDatabase.query(tableName, null, select, selectArgs, null, null, orderBy);
				if (cs.getCount() > 0) {
					while (cs.moveToNext()) {
						JSONObject jsonObject = new JSONObject();
						int cols = cs.getColumnCount();
						for (int i = 0; i < cols; i++) {
							jsonObject.put(cs.getColumnName(i), cs.getString(i) + "");
						}
						jsonArrays.put(jsonObject);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
		} finally {
			if (cs != null)
				cs.close();
			if (mDatabase != null) {
				if (mDatabase.isOpen())
					mDatabase.close();
			}
			mLock.unlock();
		}
		return jsonArrays;
	}
	
}
