/*
 * Creates and opens the app's single SQLite database through a process-wide singleton.
 * SQLiteOpenHelper calls onCreate when the database file does not exist yet, and it builds seven
 * tables: four id-and-name tables (users, symptoms, medicines, measure units), two timestamped
 * entry tables per user, and a table pairing symptom entries with symptoms. Columns that refer to
 * other tables are plain INTEGER columns with no FOREIGN KEY clause, so SQLite does not check that
 * the referenced rows exist.
 */
package com.evneren.healthbook.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evneren.healthbook.data.Constants.DbConstantNames;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Healthbook.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper INSTANCE = null;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Provides singleton instance of DatabaseHelper against race condition
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (INSTANCE == null) {
            // Keeps the application context rather than the caller's context, so the long-lived
            // instance does not hold on to an Activity. The synchronized method stops two threads
            // from each building an instance.
            INSTANCE = new DatabaseHelper(context.getApplicationContext());
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DbConstantNames.USERS_TABLE_NAME + " (" +
                DbConstantNames.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DbConstantNames.NAME + " TEXT NOT NULL" +
                ");");
        db.execSQL("CREATE TABLE " + DbConstantNames.SYMPTOMS_TABLE_NAME + " (" +
                DbConstantNames.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DbConstantNames.NAME + " TEXT NOT NULL" +
                ");");
        db.execSQL("CREATE TABLE " + DbConstantNames.MEDICINES_TABLE_NAME + " (" +
                DbConstantNames.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DbConstantNames.NAME + " TEXT NOT NULL" +
                ");");
        db.execSQL("CREATE TABLE " + DbConstantNames.MEASURE_UNITS_TABLE_NAME + " (" +
                DbConstantNames.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DbConstantNames.NAME + " TEXT NOT NULL" +
                ");");
        // Only date_time and user_id are required. medicine_id, doze, unit_id and comment may be
        // NULL.
        db.execSQL("CREATE TABLE " + DbConstantNames.MEDICINE_ENTRIES_TABLE_NAME + " (" +
                DbConstantNames.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DbConstantNames.DATE_TIME + " TEXT NOT NULL, " +
                DbConstantNames.USER_ID + " INTEGER NOT NULL, " +
                DbConstantNames.MEDICINE_ID + " INTEGER, " +
                DbConstantNames.DOZE + " REAL, " +
                DbConstantNames.UNIT_ID + " INTEGER, " +
                DbConstantNames.COMMENT + " TEXT" +
                ");");
        // This table has no symptom column; symptoms are tied to an entry through the relation
        // table below.
        db.execSQL("CREATE TABLE " + DbConstantNames.SYMPTOM_ENTRIES_TABLE_NAME + " (" +
                DbConstantNames.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DbConstantNames.DATE_TIME + " TEXT NOT NULL, " +
                DbConstantNames.USER_ID + " INTEGER NOT NULL, " +
                DbConstantNames.DEGREES + " REAL, " +
                DbConstantNames.TEMPERATURE_UNIT_ID + " INTEGER, " +
                DbConstantNames.COMMENT + " TEXT" +
                ");");
        // Each row pairs one symptom entry id with one symptom id, so one entry can carry several
        // symptoms by having several rows with the same entry_id.
        db.execSQL("CREATE TABLE " + DbConstantNames.SYMPTOM_ENTRY_SYMPTOM_RELATION_TABLE_NAME + " (" +
                DbConstantNames.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DbConstantNames.ENTRY_ID + " INTEGER, " +
                DbConstantNames.SYMPTOM_ID + " INTEGER" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
