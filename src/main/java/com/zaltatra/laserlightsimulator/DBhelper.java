/*
 * Owns one SQLite file holding the Employees table and appends a row per Employee. open() must run
 * before insertEmpDetails, because the insert writes through the writable database that open()
 * caches in mDb. Pictures pass through picture(), so a missing Bitmap is stored as SQL NULL and
 * any other as its PNG bytes from Utility; text fields are stored as the getters return them.
 */
package com.zaltatra.laserlightsimulator;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

/**
 * Keeps the entries that TimeService downloads, one row per Employee, pictures as PNG bytes.
 * close() is SQLiteOpenHelper's.
 */
public class DBhelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "EmployeesDB.db";
    public static final String TABLE_NAME = "Employees";
    public static final String EMP_PHOTO = "photo";
    public static final String EMP_BG = "bg";
    public static final String EMP_NAME = "name";
    public static final String EMP_DESC = "disc";
    public static final String EMP_LINK = "package";
    public static final String EMP_INSTALL = "install";
    public static final String EMP_SIZE = "size";

    /**
     * id INTEGER PRIMARY KEY is filled by SQLite with increasing values, so ordering by id gives
     * insertion order.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY, "
            + EMP_PHOTO + " BLOB, " + EMP_BG + " BLOB, " + EMP_NAME + " TEXT, " + EMP_DESC + " TEXT, "
            + EMP_LINK + " TEXT, " + EMP_INSTALL + " TEXT, " + EMP_SIZE + " TEXT);";

    /**
     * Null until open() is called.
     */
    private SQLiteDatabase mDb;

    public DBhelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of the version passed to super discards every stored row and rebuilds the
        // table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public DBhelper open() {
        mDb = getWritableDatabase();
        return this;
    }

    public void insertEmpDetails(Employee employee) {
        ContentValues values = new ContentValues();
        values.put(EMP_PHOTO, picture(employee.getBitmap()));
        values.put(EMP_BG, picture(employee.getBg()));
        values.put(EMP_NAME, employee.getName());
        values.put(EMP_DESC, employee.getDesc());
        values.put(EMP_LINK, employee.getLink());
        values.put(EMP_INSTALL, employee.getInstall());
        values.put(EMP_SIZE, employee.getSize());
        mDb.insert(TABLE_NAME, null, values);
    }

    private static byte[] picture(Bitmap bitmap) {
        return bitmap == null ? null : Utility.getBytes(bitmap);
    }
}
