package com.velvitia.database;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt SQLite file shipped at assets/databases/<name>. The file is copied into app
 * storage and opened directly by its path.
 */
public class DBHelper extends SQLiteOpenHelper {

    private final String LOG_TAG = "DBHelper";

    private String DB_NAME = "";

    // destination database path, build dinamically in constructor
    private final String DB_PATH_PREFIX;

    // destination database full path
    private final String DB_FULL_PATH;

    /**
     * This is static, so the copy methods use the context of the most recently built helper.
     */
    static Context ctx;

    // SQLiteDatabase instance
    private static SQLiteDatabase db;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     *            The context within which to work
     *
     * @param dbFolderPath
     *            The folder, relative to the app data directory, that holds the database file
     *
     * @param DBName
     *            The database name
     */
    public DBHelper(Context context, String dbFolderPath,
                    String DBName) {
        // The schema version is the app's versionCode. Any update that raises it triggers
        // onUpgrade, which copies the asset over the existing file and discards local changes.
        super(context, DBName, null, getVersion(context));
        DB_NAME = DBName;
        // dbFolderPath must begin and end with a separator. For example, "/databases/" and
        // "a.db" give <app data dir>/databases/a.db.
        DB_PATH_PREFIX = context.getApplicationInfo().dataDir + dbFolderPath;
        DB_FULL_PATH = DB_PATH_PREFIX + DBName;
        ctx = context;
        // Exceptions are only logged here. A failed first-run copy throws an Error, which is not
        // caught.
        try {
            Log.e("DB_FULL_PATH", context.getPackageName());
            // Create the database and get a writable instance
            createDataBase();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Constructor Error");
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // This method is called by the Framework
        // if the databases doesn't exist
        Log.e("onCreate", "Called by the Framework");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // this method is called by the Framework
        // if the version number changed
        try {
            // proceed to the database copy method
            copyDataBaseFromAssets();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Error upgrading the database");
        }
    }

    /**
     * Create the database and get a writable instance
     *
     * @throws IOException
     */
    public void createDataBase() throws IOException {
        // The file is copied only when it cannot be opened. A file that is present but unreadable
        // also counts as missing.
        boolean dbExist = checkDataBase();

        if (dbExist) {
            // the database exists and already has our schemas and data we need
            // nothing to do
            Log.d(LOG_TAG, "DB Exist");

        } else {
            // the database doesn't exist, copy it from assets subfolder

            // Get a writable instance
            Log.d(LOG_TAG, "DB don't Exist");
            // Opening through the framework first creates its databases directory and an empty
            // file, ready for the copy. That connection is closed before the copy, so that no
            // journal or write-ahead log of the empty file is laid over the copied one.
            this.getWritableDatabase().close();
            try {
                // proceed to the database copy method
                if (!copyDataBaseFromAssets())
                    throw new Error("Error copying database");
            } catch (Exception e) {
                throw new Error("Error copying database");
            }
        }

    }

    /**
     * Open the database, so we can query it
     *
     * @return the opened database
     * @throws SQLException
     */
    public SQLiteDatabase openAndGetDataBase()
            throws SQLException {
        // Opens by full path rather than through the helper. Each call replaces the static handle
        // that close() releases.
        db = SQLiteDatabase.openDatabase(DB_FULL_PATH, null,
                SQLiteDatabase.OPEN_READWRITE);
        return db;
    }

    @Override
    public synchronized void close() {
        if (db != null)
            db.close();
        super.close();
    }

    /**
     * Check whether the database exists and can be opened.
     *
     * @return true if exists and can be opened, false if it doesn't
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            // Open the database in read-write mode
            checkDB = SQLiteDatabase.openDatabase(DB_FULL_PATH, null,
                    SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "checkDB, exception checking on DB");
        }

        if (checkDB != null) {
            checkDB.close();
            Log.d(LOG_TAG, "checkDB, DB exists");
        } else {
            Log.d(LOG_TAG, "checkDB, DB doesn't exist");

        }

        return checkDB != null ? true : false;
    }

    /**
     * Copy the database from assets
     *
     * @throws IOException
     */
    private boolean copyDataBaseFromAssets() throws IOException {

        // The source is always assets/databases/<DB_NAME>, whatever dbFolderPath is. Failures
        // are logged and give false instead of an exception.
        Log.d(LOG_TAG, "DBNAME to open is " + DB_NAME);
        try {

            InputStream myInput = ctx.getAssets().open("databases/"
                    + DB_NAME);

            Log.d(LOG_TAG,
                    "DB input file is " + myInput + ", with " + myInput.available());

            // transfer bytes from the input file to the output file
            copyDataBase(myInput);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Copy the database from the given file path
     *
     * @throws IOException
     */
    public boolean copyDataBaseFromExternalStorage(String dbFullPath) throws IOException {

        // Overwrites the current database file with the given file. It returns false if opening or
        // copying fails.
        Log.d(LOG_TAG, "DBNAME to open is " + DB_NAME);
        try {

            File file = new File(dbFullPath);
            InputStream myInput = new FileInputStream(file);

            Log.d(LOG_TAG,
                    "DB input file is " + myInput + ", with " + myInput.available());

            // transfer bytes from the input file to the output file
            copyDataBase(myInput);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Copy the database from input stream to the dest db path
     *
     * @throws IOException
     */
    private boolean copyDataBase(InputStream myInput) throws IOException {
        // Open the empty db as the output stream
        File file = new File(DB_FULL_PATH);

        // If the file already exists, createNewFile does nothing. FileOutputStream then truncates
        // it, so the copy fully replaces the old contents.
        file.createNewFile();
        OutputStream myOutput = new FileOutputStream(file);

        Log.d(LOG_TAG, "OutputFile is " + myOutput + ", with property of  "
                + myOutput.toString());
        // transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        try {
            // copy the file content in bytes from the input to the destination
            // database path
            while ((length = myInput.read(buffer)) > 0) {
                Log.d(LOG_TAG, "in while with length = " + length + "and buffer = " + buffer.toString());
                myOutput.write(buffer, 0, length);
                Log.d(LOG_TAG, "in while with " + buffer);
            }

            myOutput.flush();
        } finally {
            // Close the streams, also when the copy fails
            myOutput.close();
            myInput.close();
        }
        return true;
    }

    /**
     * Get the current app version
     * @param  context
     *            The context within which to work
     * @return int 1 in case of an error, otherwise returns the app version
     */
    public static int getVersion(Context context){
        // Falls back to 1 if the package lookup fails.
        int appVersion = 1;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }



}
