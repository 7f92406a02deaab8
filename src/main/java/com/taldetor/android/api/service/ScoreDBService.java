/*
 * Stores per-mode, per-level game results with a date and an extra text field in an SQLite table.
 * Unlike the data methods of LocalScoreService, none of these methods opens or closes the
 * connection. The constructor leaves db closed, so callers must call open() before any insert,
 * replace, query or delete, and call close() afterwards. Dates are written as text with
 * Formats.longDateFormat and parsed back with the same format, so both read methods can throw
 * ParseException if a stored date does not match that format.
 */
package com.taldetor.android.api.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldetor.android.L;
import com.taldetor.android.api.model.Score;
import com.taldetor.android.util.Formats;

import java.text.ParseException;
import java.util.ArrayList;

public class ScoreDBService {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_EXT = "ext";
	public static final String KEY_RESULT = "result";
	public static final String KEY_LEVEL = "level";
	public static final String KEY_MODE = "app_mode";
	public static final String KEY_DATE = "date_created";

	private static final String TAG = ScoreDBService.class.getSimpleName();

	private static final String DATABASE_NAME = "taldetor";
	private static final String DATABASE_TABLE = "score";
	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE = "create table if not exists "
			+ DATABASE_TABLE
			+ " ( _id integer primary key autoincrement, "
			+ KEY_EXT
			+ " text not null, "
			+ KEY_RESULT
			+ "  integer not null, "
			+ KEY_LEVEL
			+ " integer not null," + KEY_MODE
			+ " integer not null, " + KEY_DATE
			+ " date" + ");";
	private final Context context;

	public ScoreDBService(Context ctx) {
		this.context = ctx;
		dbHelper = new DatabaseHelper(context);

		// Creates the table in private mode before the helper opens the file; "if not exists" lets
		// onCreate repeat the statement without error.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		db.execSQL(DATABASE_CREATE);
		db.close();

	}

	// ---opens the database---
	public ScoreDBService open() throws SQLException {
		// Every data method below uses this db, so it must be called first.
		db = dbHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		dbHelper.close();
	}

	public long addScore(Score score) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LEVEL, score.getLevel());
		initialValues.put(KEY_EXT, score.getExt());
		initialValues.put(KEY_RESULT, score.getResult());
		initialValues.put(KEY_MODE, score.getAppMode());
		initialValues.put(KEY_DATE, Formats.longDateFormat.format(score.getDate()));

		return db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public long replaceScore(Score score) {
		ContentValues values = new ContentValues();
		values.put(KEY_LEVEL, score.getLevel());
		values.put(KEY_EXT, score.getExt());
		values.put(KEY_RESULT, score.getResult());
		values.put(KEY_MODE, score.getAppMode());
		values.put(KEY_DATE, Formats.longDateFormat.format(score.getDate()));
		
		// Replace deletes only rows that conflict on a unique column. These values carry no _id,
		// and _id is the only key, so each call inserts a new row just as addScore does.
		return db.replace(DATABASE_TABLE, null, values);
	}

	/**
	 * Returns every row for the mode, with the highest result first and no row limit.
	 */
	public ArrayList<Score> getScores(int appMode) throws ParseException {
		Cursor c = db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_MODE,
				KEY_LEVEL, KEY_RESULT, KEY_EXT, KEY_DATE }, KEY_MODE + "=" + appMode,
				null, null, null, KEY_RESULT + " desc", null);
		c.moveToFirst();
		ArrayList<Score> scores = new ArrayList<Score>();
		int size = c.getCount();
		for (int i = 0; i < size; i++) {
			Score score = new Score();
			score.setAppMode(c.getInt(1));
			score.setLevel(c.getInt(2));
			score.setResult(c.getInt(3));
			score.setExt(c.getString(4));
			// Column 5 holds the date text that addScore wrote with the same format.
			score.setDate(Formats.longDateFormat.parse(c.getString(5)));

			scores.add(score);
			if (c.moveToNext() == false)
				break;
		}
		c.close();
		return scores;
	}

	/**
	 * Returns the first row in descending order, the highest result, or null when no row matches
	 * this mode and level.
	 */
	public Score getScore(int appMode, int level) throws ParseException {
		Cursor c = db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_MODE,
				KEY_LEVEL, KEY_RESULT, KEY_EXT, KEY_DATE }, KEY_MODE + "=" + appMode
				+ " AND " + KEY_LEVEL + "=" + level, null, null, null,
				KEY_RESULT + " desc", null);
		c.moveToFirst();
		Score score = null;
		int size = c.getCount();
		// The loop stops once score is set, so only the first row is read; for example, rows with
		// results 80 and 50 return the 80 row.
		for (int i = 0; i < size && score == null; i++) {
			score = new Score();
			score.setAppMode(c.getInt(1));
			score.setLevel(c.getInt(2));
			score.setResult(c.getInt(3));
			score.setExt(c.getString(4));
			score.setDate(Formats.longDateFormat.parse(c.getString(5)));
			if (c.moveToNext() == false)
				break;
		}
		c.close();
		return score;
	}

	public int removeAllScores() {
		// A null where clause removes every row in every mode, and the deleted count is returned.
		return db.delete(DATABASE_TABLE, null, null);

	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			L.d(TAG, "onCreate()", DATABASE_CREATE);
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			L.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// When the stored version is lower than DATABASE_VERSION, this removes all saved rows.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		}
	}

}
