/*
 * Keeps game scores in a local SQLite table, one row per mode and level, and reads them back as
 * Score objects. A constructor picks the table, then open() must be called to obtain the writable
 * database before any query or update method, and close() releases it. Callers insert with
 * addScore, which refuses a mode and level that already has a row, and change an existing row with
 * updateScore. The nested helper builds the table from this instance's create statement when the
 * database file is first made.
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

import java.util.ArrayList;

public class HightScoreService {
    public static final String TAG = new StringBuilder( HightScoreService.class.getSimpleName() ).append( " - " ).toString();
    
    public static final String KEY_ROWID = "_id";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_SCORE = "score";
    public static final String KEY_MODE = "mode";
    public static final String KEY_EXT = "ext";
    
    private static final String DATABASE_NAME = "game_scores";
    /**
     * Not final because the two-argument constructor replaces it; DATABASE_CREATE and the helper's
     * callbacks read it, so several tables can share the one database file.
     */
    private String DATABASE_TABLE = "hightscorelist";
    private static final int DATABASE_VERSION = 1;
    
    private String  DATABASE_CREATE = "create table if not exists " + DATABASE_TABLE + " ( "
            +"_id integer primary key autoincrement, mode integer ,level  integer not null, score integer, ext text"+");";
    
    
    private  DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private  final Context context;

    public HightScoreService(Context ctx){
        this.context = ctx;
        dbHelper = new DatabaseHelper(context);
    }
    
    /**
     * The helper's onCreate runs only when the database file is first created, so this constructor
     * runs the create statement itself so that a table added to an existing file still exists.
     */
    public HightScoreService(Context ctx, String dbTableName){
        this.context = ctx;
        
        DATABASE_TABLE = dbTableName;
        
        DATABASE_CREATE = "create table if not exists " + DATABASE_TABLE + " ( "
        +"_id integer primary key autoincrement, mode integer ,level  integer not null, score integer, ext text"+");";
        System.out.println("DbSTRING IS : "+ DATABASE_CREATE);
        
        dbHelper = new DatabaseHelper(context);
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.execSQL(DATABASE_CREATE);
        db.close();
        
    }
    
    /**
     * Must be called before any other method; the first constructor never sets db and the second
     * closes the handle it used.
     */
    public HightScoreService open() throws SQLException {
        
        db = dbHelper.getWritableDatabase();
       
        return this;
    }
    
    public void close(){
        L.d(TAG, "close()");
        
        dbHelper.close();
    }
    
    
    /**
     * Returns 0 when a row for this mode and level already exists, otherwise the row id from
     * insert, which is -1 if the insert fails.
     */
    public long addScore(Score score){
        L.d(TAG, "addScore() score:", score);
        
        Cursor cursor = db.query(
                DATABASE_TABLE, 
                new String[]{KEY_ROWID, KEY_SCORE, KEY_LEVEL, KEY_MODE, KEY_EXT }, 
                 KEY_MODE + "=" +score.getAppMode() + " and " + KEY_LEVEL + "=" + score.getLevel(), 
                 null, null, null, 
                 KEY_LEVEL, 
                 null);
        
        long val; 
        
        if(cursor.getCount() >= 1){
            cursor.close();
            val =0;
        }else{
            cursor.close();
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_LEVEL, score.getLevel());
            initialValues.put(KEY_SCORE, score.getResult());
            initialValues.put(KEY_MODE, score.getAppMode());
            initialValues.put(KEY_EXT, score.getExt());
            val = db.insert(DATABASE_TABLE, null, initialValues);
        }
        
        return val;
    }
    
    
    /**
     * Overwrites every row matching the score's mode and level and returns how many rows changed,
     * 0 if none matched, so a new level needs addScore first.
     */
    public long updateScore(Score score){
        L.d(TAG, "updateScore() score:", score);
        
        ContentValues args = new ContentValues();
        args.put(KEY_LEVEL, score.getLevel());
        args.put(KEY_SCORE, score.getResult());
        args.put(KEY_MODE, score.getAppMode());
        args.put(KEY_EXT, score.getExt());
        
        return db.update(
                DATABASE_TABLE, 
                args,  
                KEY_MODE + "=? "+ "and "+ KEY_LEVEL + "=?",
                new String[] {Integer.toString( score.getAppMode()),Integer.toString( score.getLevel())} 
                
                );
    }
    
    
    /**
     * Rows come back sorted by level ascending; column indexes below follow the projection order,
     * so 1 is score, 2 level, 3 mode and 4 ext.
     */
    public ArrayList<Score> getHightScores(int appMode){
        L.d(TAG, "getHightScores() appMode:", appMode, " DBName ", DATABASE_TABLE );
        
        Cursor cursor = db.query(
                DATABASE_TABLE, 
                new String[]{KEY_ROWID, KEY_SCORE, KEY_LEVEL, KEY_MODE, KEY_EXT }, 
                KEY_MODE + "=" +appMode, 
                null, null, null, 
                KEY_LEVEL, 
                null  );
        
        // On an empty result moveToFirst fails but getCount is 0, so the loop is skipped and an
        // empty list is returned.
        cursor.moveToFirst();
        
        ArrayList<Score> scores = new ArrayList<Score>();
        int size = cursor.getCount();
        for( int i=0; i< size ; i++){
            Score score= new Score();
            score.setExt(cursor.getString(4));
            score.setAppMode(cursor.getInt(3));
            score.setLevel(cursor.getInt(2));
            score.setResult(cursor.getInt(1));
            scores.add(score);
            
            // Stops early if the cursor runs out before the counted size is reached.
            if (!cursor.moveToNext()) {
                break;
            }  
        }
        
        cursor.close();
        return scores;
     
    }
    
    
    public int removeAllScores(){
        L.d(TAG, "removeAllScores()");
        
        return db.delete(DATABASE_TABLE, null, null);
    }

    
    /**
     * Returns one above the highest stored level for the mode, or 1 when the mode has no rows.
     */
    public int getHightLevel(int appMode){
        
        L.d(TAG, "getHightLevel() - appMode:", appMode );
        
        Cursor cursor = db.query(
                DATABASE_TABLE, 
                new String[]{KEY_ROWID, KEY_SCORE, KEY_LEVEL, KEY_MODE, KEY_EXT }, 
                KEY_MODE + "=" + appMode, 
                null, null, null, 
                KEY_LEVEL + " desc", "1" );
        cursor.moveToFirst();
        

        int result;
        if(cursor.getCount() == 0 ){
        	cursor.close();
            result = 1;
        } else{
            // Ordering by level descending with limit 1 leaves the top level here; for example a
            // stored level 4 gives 5.
            result = cursor.getInt(2)+1;
            L.d(TAG, "getHightLevel() result - Mode:",cursor.getInt(3), " Level:",cursor.getInt(2), " Score:",cursor.getInt(1) );
            cursor.close();
            
        }

        return result;
    }
    
    
    /**
     * Sorting by score descending puts the best result for this mode and level in the first row.
     */
    public Score getHightScore(int level,int appMode){
        
        L.d(TAG, "getHightScore() - level:", level, " appMode:", appMode);
        
        Cursor cursor = db.query(
                DATABASE_TABLE, 
                new String[]{KEY_ROWID, KEY_SCORE, KEY_LEVEL, KEY_MODE, KEY_EXT }, 
                KEY_MODE + "=" + appMode+" and "+ KEY_LEVEL + "=" + level ,
                null, null, null, 
                KEY_SCORE + " desc", 
                null);
        cursor.moveToFirst();
        
        Score score = new Score();
        
        if(cursor.getCount() == 0 ){
        	cursor.close();
            // A result of -1 marks that no score is stored; the other fields keep Score's
            // defaults.
            score.setResult(-1);
        } else{
            score.setAppMode(cursor.getInt(3));
            score.setLevel(cursor.getInt(2));
            score.setResult(cursor.getInt(1));
            score.setExt(cursor.getString(4));
            
            L.d(TAG, "getHightScore() result - Mode:", score.getAppMode(), " Level:",score.getLevel(), " Score:",score.getResult() );
            cursor.close();

        }
         
        return score;
    }
    
    
    /**
     * Inner class so it reads the enclosing instance's table name and create statement when its
     * callbacks run.
     */
    private class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db){
            System.out.println("Creating Database : "+ DATABASE_CREATE);
            db.execSQL(DATABASE_CREATE);
            
            L.d(TAG, "onCreate()");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            L.w(TAG, "onUpgrade() - Upgrading database from version " 
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            
            // Drops only this instance's table, so other tables in the same file keep their old
            // schema after an upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
            
        }
    }

}
