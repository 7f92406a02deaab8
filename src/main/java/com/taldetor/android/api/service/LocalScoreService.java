/*
 * Keeps local game scores in an SQLite table and reads them back ranked by score. The constructor
 * creates the table directly through the context. After that, each data method opens a writable
 * connection through the helper, runs one insert, query or delete, and closes the helper before it
 * returns, so callers never call open or close themselves. Reads filter by mode, and the single
 * best-score lookup also filters by level.
 */
package com.taldetor.android.api.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taldetor.android.api.model.LocalScore;

import java.util.ArrayList;

public class LocalScoreService {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_USERNAME= "user_name";
	public static final String KEY_SCORE = "score";
	public static final String KEY_LEVEL = "level";
	public static final String KEY_MODE = "mode";

	/**
	 * Used only by the upgrade warning in the helper.
	 */
	private static final String TAG = "DBAdapter";		


	private static final String DATABASE_NAME = "game_scores";
	private static final String DATABASE_TABLE = "scorelist";
	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE =
			"create table if not exists " + DATABASE_TABLE + " ( _id integer primary key autoincrement, "
					+ KEY_USERNAME + " text not null, "
					+ KEY_SCORE + "  integer not null, "
					+ KEY_LEVEL + " integer not null,"
					+ KEY_MODE + " integer"	+ ");";
	private final Context context;


	/**
	 * The helper runs onUpgrade when DATABASE_VERSION is higher than the stored version; that
	 * drops and recreates the table, which loses every saved score.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			System.out.println("db created+++++++++++++++++++++++++++++++++++");
			db.execSQL(DATABASE_CREATE);				
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion 
					+ " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}    

	public LocalScoreService(Context ctx)
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
		
		// This opens the file in private mode and creates the table before the helper touches it.
		// The helper's onCreate may run the same statement again later, and "if not exists" makes
		// that repeat harmless.
		db = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		db.execSQL(DATABASE_CREATE);		
		db.close();

	}        

	//---opens the database---
	public LocalScoreService open() throws SQLException 
	{
		// This replaces db with the helper's connection, which close() below shuts, so db must not
		// be used between close() and the next open().
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---    
	public void close() 
	{
		DBHelper.close();
	}    

	//---insert a score into the database---
	public long addScore(LocalScore score)
	{
		open();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LEVEL, score.getLevel());
		initialValues.put(KEY_USERNAME, score.getUserName());
		initialValues.put(KEY_SCORE, score.getScore());
		initialValues.put(KEY_MODE, score.getAppMode());		
		// This is the new row id, or -1 if the insert failed.
		long result = db.insert(DATABASE_TABLE, null, initialValues);
		
		close();
		
		return result;

	}

	public ArrayList<LocalScore> getHightScores(int appMode)
	{
		open();
		// The mode is joined into the where clause as an int, and at most 20 rows come back,
		// highest score first.
		Cursor c = db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_USERNAME, KEY_SCORE, KEY_LEVEL, KEY_MODE },
				KEY_MODE + "=" + appMode, null, null, null, KEY_SCORE + " desc","20");
		c.moveToFirst();
		ArrayList<LocalScore> scores = new ArrayList<LocalScore>();
		int size = c.getCount();
		// The cursor columns follow the projection order: 1 name, 2 score, 3 level, 4 mode. With
		// no rows, size is 0 and the cursor is never read.
		for(int i = 0; i < size; i++)
		{
			LocalScore sc = new LocalScore();
			sc.setUserName(c.getString(1));
			sc.setAppMode(c.getInt(4));
			sc.setLevel(c.getInt(3));
			sc.setScore(c.getInt(2));
			scores.add(sc);
			if(c.moveToNext() == false)
				break;
		}
		c.close();
		close();
		return scores;
	}

	public int removeAllScores()
	{
		open();
		// A null where clause deletes every row, and the deleted count is returned.
		int result = db.delete(DATABASE_TABLE, null, null);
		
		close();
		return result;
		
	}
	public int getHightLocalScore(int level, int mode)
	{
		open();
		Cursor c = db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_USERNAME, KEY_SCORE, KEY_LEVEL, KEY_MODE },
				KEY_MODE + "=" + mode + " and " + KEY_LEVEL + "="+level, null, null, null, KEY_SCORE + " desc","20");
		c.moveToFirst();
		// -1 means no row matched; for example, with no scores saved for level 3 in mode 1, the
		// call returns -1.
		int score = -1;
		if(c.getCount() != 0)
		{
			System.out.println("Count: "+ c.getCount());
			System.out.println("Name: " + c.getString(1));
			System.out.println("Mode: " + c.getInt(4));
			System.out.println("Level: " + c.getInt(3));
			score = c.getInt(2);
		}
		c.close();
		close();
		return score;
	}
}
