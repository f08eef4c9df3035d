/*
 * Serves a prebuilt SQLite file that is copied from the app's assets, so onCreate and onUpgrade
 * are left empty. On construction, the single instance replaces the file whenever the version
 * saved in preferences is below DATABASE_VERSION or the file is absent. Each query opens the file
 * with openDatabase, reads one random row into a Hafez object, and closes the file again.
 */
package com.zenromex.tafaolbehafez.Cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenromex.tafaolbehafez.Entities.Hafez;
import com.zenromex.tafaolbehafez.SharedManager;
import com.zenromex.tafaolbehafez.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DBAdapter extends SQLiteOpenHelper {
    private static final String TAG = DBAdapter.class.getSimpleName();
    /**
     * Created on the first call to getInstance and reused by every later call.
     */
    private static DBAdapter mInstance = null;
    private Context mContext;
    /**
     * Shared connection: openDB opens it, and each query method closes it when done.
     */
    private SQLiteDatabase db;
    // The context's database folder: /data/data/<package>/databases/ for a device's first user.
    private final String DB_LOCATION;
    private static String DATABASE_NAME = "hafezfaal.db";
    /**
     * Raising this number makes the next construction delete the file and copy it again, because
     * the saved version is then lower.
     */
    private static int DATABASE_VERSION = 2;

    /**
     * Column names must match those in the bundled asset database.
     */
    String TABLE_HAFEZ = "tbl_Hafez";
    String KEY_HAFEZ_ID = "id";
    String KEY_HAFEZ_POET = "poet";
    String KEY_HAFEZ_DESCRIPTION = "description";

    /**
     * Only id and poet are read from the English table, so English results leave description
     * unset.
     */
    String EN_TABLE_HAFEZ = "tbl_Hafez_english";
    String EN_KEY_HAFEZ_ID = "id";
    String EN_KEY_HAFEZ_POET = "poet";



    private DBAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
        DB_LOCATION = context.getDatabasePath(DATABASE_NAME).getParent() + "/";

        Utils mUtils = new Utils();
        int oldVersion = mUtils.loadPreferencesInt(mContext, SharedManager.DB_VERSION);
        if (oldVersion < DATABASE_VERSION || !DBExists()) {
            // Saved only after a whole copy, so a copy that failed is done again on the next start.
            //update db version
            if (checkDB())
                mUtils.savePreferencesInt(mContext, SharedManager.DB_VERSION, DATABASE_VERSION);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public static DBAdapter getInstance(Context context) {
        if (mInstance == null) {
            // The application context is stored, so the singleton keeps no Activity alive.
            mInstance = new DBAdapter(context.getApplicationContext());
        }
        return mInstance;
    }


    private void openDB() {
        // Reuses the connection if it is still open; after closeDB, isOpen is false, so the next
        // call reopens the file.
        if (db != null && db.isOpen())
            return;
        db = SQLiteDatabase.openDatabase(DB_LOCATION + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    private void closeDB() {
        if (db != null)
            db.close();
    }

    private boolean copyDB(InputStream mInput, OutputStream mOutput) {
        try {
            byte[] mBuffer = new byte[1024];
            int mLength;
            // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
            mOutput.close();
            mInput.close();
            return true;
        } catch (Exception ex) {
            // Appending "" turns a null message into the text "null", so Log.e never receives
            // null.
            Log.e(TAG, ex.getMessage() + "");
            return false;
        }
    }

    private boolean checkDB() {
        try {
            File mFile = new File(DB_LOCATION);
            if (!mFile.exists())
                mFile.mkdir();
            String mDestPath = DB_LOCATION + DATABASE_NAME;
            File mDbFile = new File(mDestPath);
            // The old file is deleted first, so the fresh copy fully replaces an outdated version.
            if (mDbFile.exists())
                mDbFile.delete();
            // Its result decides whether the constructor saves the new version number.
            return copyDB(mContext.getAssets().open("database/" + DATABASE_NAME), new FileOutputStream(mDestPath));
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage() + "");
            return false;
        }
    }

    private boolean DBExists() {
        try {
            String mDestPath = DB_LOCATION + DATABASE_NAME;
            File mDbFile = new File(mDestPath);
            return mDbFile.exists();
        } catch (Exception ex) {
            return false;
        }
    }


    public Hafez getHafezFal() {
        Hafez mHafezObj = new Hafez();
        try {
            openDB();
            // RANDOM() with LIMIT 1 returns at most one row, so the loop runs once or not at all.
            // An empty table yields a Hafez whose setters were never called.
            String mQuery = "SELECT * FROM  " + TABLE_HAFEZ + " ORDER BY RANDOM() LIMIT 1";
            Cursor mCursor = db.rawQuery(mQuery, null);
            while (mCursor.moveToNext()) {
                int idIndex = mCursor.getColumnIndex(KEY_HAFEZ_ID);
                int id = mCursor.getInt(idIndex);
                int poetIndex = mCursor.getColumnIndex(KEY_HAFEZ_POET);
                String poet = mCursor.getString(poetIndex);
                int descriptionIndex = mCursor.getColumnIndex(KEY_HAFEZ_DESCRIPTION);
                String description = mCursor.getString(descriptionIndex);
                mHafezObj.setId(id);
                mHafezObj.setPoet(poet);
                mHafezObj.setDescription(description);
            }
            mCursor.close();
            closeDB();
        } catch (Exception ex) {
            // On an error, the Hafez is returned holding whatever fields were set before the
            // failure.
            Log.e(TAG, ex.getMessage() + "");
        }
        return mHafezObj;
    }

    public Hafez getEnHafezFal() {
        Hafez mHafezObj = new Hafez();
        try {
            openDB();
            String mQuery = "SELECT * FROM  " + EN_TABLE_HAFEZ + " ORDER BY RANDOM() LIMIT 1";
            Cursor mCursor = db.rawQuery(mQuery, null);
            while (mCursor.moveToNext()) {
                int idIndex = mCursor.getColumnIndex(EN_KEY_HAFEZ_ID);
                int id = mCursor.getInt(idIndex);
                int poetIndex = mCursor.getColumnIndex(EN_KEY_HAFEZ_POET);
                String poet = mCursor.getString(poetIndex);

                mHafezObj.setId(id);
                mHafezObj.setPoet(poet);
            }
            mCursor.close();
            closeDB();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage() + "");
        }
        return mHafezObj;
    }
}
