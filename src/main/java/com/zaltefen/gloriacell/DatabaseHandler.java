/*
 * Wraps the app's SQLite file gloriacell.db. onCreate builds the schema once, and the setting
 * table acts as a name-to-text store read through getSetting with a default given by the caller.
 * The typed getters all go through getSetting, so each returns its default when its key was never
 * written.
 */
package com.zaltefen.gloriacell;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
    public DatabaseHandler(Context context){
        super(context,"gloriacell.db",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // Shared column definition: each table that gets it stamps new rows with local time by
        // default, so inserts leave waktu out.
        String waktu="waktu datetime default (datetime('now','localtime'))";
        db.execSQL("create table setting(nama text primary key,isi text)");
        db.execSQL("create table produk(nama text,perintah text,jenis text,jml integer default 0)");
        db.execSQL("create table transaksi(idtrx text,"+waktu+",perintah text,tujuan text,nominal text,jenis text,status text,pesan text)");
        // Four tables share the same shape: the timestamp plus one free-text isi column.
        for(String tabel:new String[]{"komplain","pelanggan","status","hppel"})
            db.execSQL("create table "+tabel+"("+waktu+",isi text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int lama,int baru){}

    public String getSetting(String nama,String awal){
        SQLiteDatabase sql=getReadableDatabase();
        Cursor c=sql.rawQuery("select isi from setting where nama=?",new String[]{nama});
        // The default applies only when no row exists; a stored isi is returned as it is, even
        // when empty or null.
        String isi=c.moveToFirst()?c.getString(0):awal;
        c.close();
        return isi;
    }

    public void insertSetting(String nama,String isi){
        ContentValues cv=new ContentValues();
        cv.put("nama",nama);cv.put("isi",isi);
        // replace works on the primary key nama, so writing an existing name overwrites its value
        // instead of adding a second row.
        getWritableDatabase().replace("setting",null,cv);
    }

    public void getThemeIndex(){
        // Throws NumberFormatException if the stored theme is not an integer. Login counts as
        // required whenever passwordmasuk holds any non-empty text.
        setting.defaultTheme=Integer.parseInt(getSetting("theme","1"));
        setting.masuk=!getSetting("passwordmasuk","").equals("");
    }

    public String getServer(){return getSetting("server","");}
    public String getUser(){return getSetting("user","");}
    public String getPassword(){return getSetting("password","");}
    public String getChalkey(){return getSetting("chalkey","");}
    public String getSimbolkurs(){return getSetting("simbolkurs","Rp ");}
    /**
     * trx.setKurs stores this as the text of a double. With nothing stored the rate is 1, so
     * amounts show unscaled.
     */
    public double getkurs(){return Double.parseDouble(getSetting("kurs","1"));}
    public String getPrinter(){return getSetting("printer","");}
    public String getTujuanMkiosHybrid(){return getSetting("tujuanhybrid","");}
    public int getValueintSetting(String nama){return Integer.parseInt(getSetting(nama,"0"));}
}
