package com.telmevel.frameworks.util.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.telmevel.frameworks.util.string.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Opens the app's database, building its tables from the SQL schema held in a raw resource, and
 * returns query rows as column-name to string maps.
 */
public class SQLiteDatabaseHelper extends SQLiteOpenHelper {

	protected Context context;
	protected int schemaResource;
	protected boolean freshInstall;
	protected SQLiteDatabase db;

	/**
	 * With freshInstall true, the first openForWriting drops and rebuilds every table, even when
	 * the version is unchanged.
	 */
	public SQLiteDatabaseHelper(String name, int schemaResource, Context context, int version, boolean freshInstall) {
		super(context, name, null, version);
		this.context = context;
		this.schemaResource = schemaResource;
		this.freshInstall = freshInstall;
	}

	/**
	 * The app's versionCode, which is the database version; 1 if the package cannot be read.
	 */
	public static int getCurrentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 1;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		String schema = StringUtilities.convertInputStreamToString(context.getResources().openRawResource(schemaResource));
		// The schema is split on every semicolon, so no statement in the resource may contain a
		// semicolon, not even inside a string or a trigger body.
		for (String statement : schema.split(";")) {
			// Skips the blank piece after the final semicolon and any empty gaps between
			// statements.
			if (statement.trim().length() > 0) {
				database.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Every version change discards all stored rows and rebuilds the tables from the schema.
		rebuild(database);
	}

	protected void rebuild(SQLiteDatabase database) {
		// SQLite's own sqlite_ tables cannot be dropped, and android_metadata holds the locale the
		// framework reads, so both are left in place.
		Cursor tables = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		while (tables.moveToNext()) {
			// Quoting lets tables whose names contain spaces or keywords be dropped as well.
			database.execSQL("DROP TABLE IF EXISTS \"" + tables.getString(0) + "\"");
		}
		tables.close();
		// The tables are recreated from the same schema only after every table is gone.
		onCreate(database);
	}

	public void open() {
		openForWriting();
	}

	/**
	 * A fresh install drops and recreates every table the first time the helper is opened.
	 */
	public synchronized void openForWriting() {
		db = getWritableDatabase();
		if (freshInstall) {
			// The flag is cleared before the rebuild, so later opens of this helper never rebuild
			// again.
			freshInstall = false;
			rebuild(db);
		}
	}

	@Override
	public synchronized void close() {
		super.close();
		// A null db marks the helper as closed, and the methods below need open to have been
		// called first.
		db = null;
	}

	/**
	 * These pass straight to the open database, so open must come first.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public SQLiteStatement compileStatement(String sql) {
		return db.compileStatement(sql);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public void vacuum() {
		db.execSQL("VACUUM");
	}

	/**
	 * An INSERT into table with one ? placeholder for each column, in the order given.
	 */
	public static String buildInsertStatement(String table, String[] cols) {
		String[] placeholders = new String[cols.length];
		Arrays.fill(placeholders, "?");
		// Columns {a, b} for table t give: INSERT INTO t (a,b) VALUES (?,?).
		return "INSERT INTO " + table + " (" + StringUtilities.joinStringArray(cols, ",") + ") VALUES ("
				+ StringUtilities.joinStringArray(placeholders, ",") + ")";
	}

	public ArrayList<HashMap<String, String>> runQuery(String sql) {
		// Opens the helper before the query and closes it afterwards.
		return runQuery(sql, null, true, true);
	}

	public ArrayList<HashMap<String, String>> runQuery(String sql, boolean open, boolean close) {
		return runQuery(sql, null, open, close);
	}

	/**
	 * With open or close false the caller opens or closes the helper itself.
	 */
	public synchronized ArrayList<HashMap<String, String>> runQuery(String sql, String[] selectionArgs, boolean open, boolean close) {
		if (open) {
			open();
		}
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// selectionArgs fill the ? placeholders in order; pass null when there are none.
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		String[] columns = cursor.getColumnNames();
		while (cursor.moveToNext()) {
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < columns.length; i++) {
				// Every value comes back as text, and a SQL NULL becomes a null entry. With
				// duplicate column names, the later column overwrites the earlier one.
				row.put(columns[i], cursor.getString(i));
			}
			rows.add(row);
		}
		cursor.close();
		if (close) {
			// Closing clears db, so whoever uses the helper next must open it again.
			close();
		}
		return rows;
	}
}
