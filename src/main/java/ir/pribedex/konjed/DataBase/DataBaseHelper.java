/*
 * Stores the shopping cart in a local SQLite database file that holds one cart table. Each public
 * method opens a writable database and runs a single insert, query, delete or update, and rows are
 * matched by ITEM_ID. Every column except ID is TEXT, so quantity and price are kept as strings. A
 * version bump makes onUpgrade drop and recreate the table, which discards every stored cart row.
 */
package ir.pribedex.konjed.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    SQLiteDatabase db;
    public DataBaseHelper(Context context) {
        // Schema version 1; raising this number makes onUpgrade run on existing installs.
        super(context, "Sharifp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table cart(ID INTEGER PRIMARY KEY AUTOINCREMENT , NAME TEXT , TEDAD TEXT , PRIZE TEXT , ITEM_ID TEXT , IMGURL TEXT, VARIATIONS TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS cart");
        onCreate(db);

    }
    public int insertData(String name , String tedad , String prize , String itemId , String imgUrl, String variations){

        db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("NAME", name);
        contentValues.put("TEDAD", tedad);
        contentValues.put("PRIZE", prize);
        contentValues.put("ITEM_ID", itemId);
        contentValues.put("IMGURL", imgUrl);
        contentValues.put("VARIATIONS", variations);
        // SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails, narrowed here
        // to int.
        return (int) db.insert("cart" , null , contentValues);
    }
    public Cursor getAllData(){
        SQLiteDatabase db = this.getWritableDatabase();
        // The caller must close the returned cursor; its columns follow the table's declared
        // order, starting with ID.
        return db.rawQuery("select * from cart" , null);
    }

    public Integer deleteDataByItemId(String id){
        db = getWritableDatabase();
        // Returns how many rows were removed; every row sharing this ITEM_ID goes, not just one.
        return db.delete("cart" , " ITEM_ID = ?" , new String[]{id});

    }
    public void deleteAllData(){
        db = getWritableDatabase();
        db.execSQL("delete from cart");

    }

    public void updateData(String count , String item_id){
        db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("TEDAD", count);
        // Changes TEDAD on every row with this ITEM_ID; if none matches, nothing is inserted and
        // nothing signals it.
        db.update("cart", cv, "ITEM_ID = ?", new String[]{item_id});
    }
}
