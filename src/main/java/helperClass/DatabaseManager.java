package helperClass;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one connection of the latest helper it is given. Each open is counted; the connection is
 * closed when the count falls back to 0, which also drops any database attached to it.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private final SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    private int mOpenCounter;

    private DatabaseManager(SQLiteOpenHelper helper) {
        mDatabaseHelper = helper;
    }

    // While a connection is open, later calls keep its helper.
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null || instance.mOpenCounter == 0) {
            instance = new DatabaseManager(helper);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        mDatabase = mDatabaseHelper.getWritableDatabase();
        return mDatabase;
    }

    public synchronized SQLiteDatabase openReadDatabase() {
        mOpenCounter++;
        mDatabase = mDatabaseHelper.getReadableDatabase();
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter > 0 && --mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
