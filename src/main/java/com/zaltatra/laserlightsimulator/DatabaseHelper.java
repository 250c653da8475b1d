/*
 * Stores AppInfo records in one SQLite table, with the icon kept as a BLOB from Utility.getBytes
 * and turned back into a bitmap by Utility.getPhoto when read. insertData adds a row, GetAllAds
 * returns every row as a list, Count gives the row total and deleteData empties the table. Raising
 * the version passed to the constructor drops the table and its rows in onUpgrade.
 */
package com.zaltatra.laserlightsimulator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Student.db";
    public static final String TABLE_NAME = "student_table";
    String GoogleAppUrl = "appurl";
    String ImageUrl = "image_url";
    String Icon = "icon";
    String Package = "package";
    /**
     * Column order id, icon, appurl, package, image_url fixes the positions 1 to 4 that GetAllAds
     * reads, so reordering columns here breaks that mapping.
     */
    String sql =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY, " + Icon + " BLOB, " + GoogleAppUrl + " text not null, " + Package + " text not null, " + ImageUrl + " text not null);";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public boolean insertData(AppInfo app) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(Icon, Utility.getBytes(app.getIcon()));
        contentValues.put(GoogleAppUrl, app.getGurl());
        contentValues.put(Package, app.getPkname());
        contentValues.put(ImageUrl, app.getIconurl());

        // The three text columns are not null, so a null URL or package name makes insertOrThrow
        // throw instead of returning.
        long result = db.insertOrThrow(TABLE_NAME, null, contentValues);
        if (result == -1)
            return false;
        else
            return true;
    }

    public ArrayList<AppInfo> GetAllAds() {
        Cursor res = this.getWritableDatabase().rawQuery("select * from " + TABLE_NAME, null);
        ArrayList<AppInfo> app = new ArrayList<>();
        // An empty table makes moveToFirst return false, which gives an empty list.
        if (res != null && res.moveToFirst()) {
            do {

                app.add(new AppInfo(res.getString(2), res.getString(4), res.getString(3), Utility.getPhoto(res.getBlob(1))));

            } while (res.moveToNext());
        }
        if (res != null) {
            res.close();
        }

        return app;
    }

    public int Count() {
        String sql;
        SQLiteDatabase db = this.getReadableDatabase();

        sql = "SELECT * FROM " + TABLE_NAME;

        Cursor lCursor = db.rawQuery(sql, null);
        int count = lCursor.getCount();
        lCursor.close();

        return count;

    }

    public void deleteData() {

        this.getWritableDatabase().delete(TABLE_NAME, null, null);
    }
}
