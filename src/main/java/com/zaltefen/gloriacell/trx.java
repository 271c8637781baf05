/*
 * Central client for the member's server: a screen builds a command with perintah, adds its own
 * fields, and passes it to kirim with a Jawaban callback that gets the raw reply text. The statics
 * con, urlServer, user and password are shared by all calls and must be set first, since kirim
 * reads them for each request. The other methods send fixed commands whose replies update setting,
 * the local database or Main's text views. Exceptions thrown inside a callback are swallowed, so a
 * malformed reply leaves state as far as it got.
 */
package com.zaltefen.gloriacell;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;

public class trx {
    /**
     * Used for toasts, dialogs, database handlers and starting activities, so it must be a live
     * context whenever a reply comes back.
     */
    public static Context con;
    public static String urlServer="",user="",password="",chalkey="",rchalkey="";
    /**
     * Boxed Boolean: set true after registration and false once getSaldo has applied a reply.
     */
    public static Boolean bsaldo=true;
    /**
     * When set, it is shown from the start of each request until onFinish.
     */
    public static MenuItem loaderMain;

    public interface Jawaban{
        /**
         * Called only for replies that are not a JSON object with an error key. It may throw, and
         * kirim discards whatever it throws.
         */
        void terima(String hasil) throws Exception;
    }

    // posts a command of the member to the server; an answer with "error" is shown, any other is handed on
    public static void kirim(JSONObject js,final Jawaban jawaban){
        try {
            // Credentials are added to every command here, so callers never put them.
            js.put("user",user).put("password",password);
            if(loaderMain!=null)loaderMain.setVisible(true);
            AsyncHttpClient client = new AsyncHttpClient();
            // 90000 ms, that is 90 seconds.
            client.setTimeout(90000);
            client.post(con, urlServer, new StringEntity(js.toString(),"UTF-8"), "application/json", new AsyncHttpResponseHandler(){
                public void onFinish(){
                    if(loaderMain!=null)loaderMain.setVisible(false);
                }

                public void onFailure(Throwable e){
                    Toast.makeText(con,"Gagal terhubung ke server",Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(String response){
                    try {
                        // Only replies starting with a brace are checked for error; arrays such as
                        // the XKURSX list go straight to the callback. A brace-led reply that is
                        // not valid JSON throws and is dropped without a message.
                        JSONObject jserror=response.trim().startsWith("{")?new JSONObject(response):new JSONObject();
                        if(jserror.has("error"))Toast.makeText(con,jserror.getString("error"),Toast.LENGTH_LONG).show();
                        else jawaban.terima(response);
                    }catch (Exception e){}
                }
            });
        }catch (Exception e){}
    }

    /**
     * Each request starts from this one-key object, and callers add their fields to it before
     * kirim.
     */
    public static JSONObject perintah(String command){
        JSONObject js=new JSONObject();
        try {js.put("command",command);}catch (Exception e){}
        return js;
    }

    public static void getSaldo(){
        kirim(perintah("XSALDOX"), new Jawaban() {
            public void terima(String hasil) throws Exception {
                JSONObject js=new JSONObject(hasil);
                setting.poinReward=js.getInt("poin");
                setting.transfermember=js.getBoolean("transfermember");
                setting.petugasReward=js.getBoolean("petugasreward");
                setting.daftarmember=js.getBoolean("daftarmember");
                setting.groupowner=js.getBoolean("groupowner");
                setting.tampilMkiosHybrid=js.getBoolean("mkioshybrid");
                setting.tampilListServer=js.getBoolean("listserver");
                setting.bkodepos=js.getBoolean("kodepos");
                setting.menuVisible=js.getString("menu");
                // A missing key above throws before this point, leaving the flags read so far
                // updated and bsaldo still true.
                if(Main.tvsaldo!=null)
                    Main.tvsaldo.setText(setting.simbolkurs+new DecimalFormat("#,##0.##").format(js.getDouble("saldo")/setting.kurs));
                bsaldo=false;
            }
        });
    }

    public static void getListPDAM(){
        kirim(perintah("XPDAMX"), new Jawaban() {
            public void terima(String hasil) throws Exception {
                JSONArray js=new JSONArray(hasil);
                CharSequence[] produk=new CharSequence[js.length()],perintah=new CharSequence[js.length()];
                for(int i=0;i<js.length();i++){
                    produk[i]=js.getJSONObject(i).getString("nama");
                    perintah[i]=js.getJSONObject(i).getString("perintah");
                }
                // The reply becomes two arrays filled in step and handed to menudlg, which turns a
                // tap into a dialogTopup request of jenis pdam.
                Intent iprodukdlg=new Intent(con,menudlg.class);
                iprodukdlg.putExtra("perintah",perintah);
                iprodukdlg.putExtra("produk",produk);
                iprodukdlg.putExtra("jenis","pdam");
                // Starting an activity this way needs con to be an Activity; other contexts need a
                // new-task flag on the intent.
                con.startActivity(iprodukdlg);
            }
        });
    }

    public static void cekNilaiTukar(){
        kirim(perintah("XKURSX"), new Jawaban() {
            public void terima(String hasil) throws Exception {
                JSONArray js=new JSONArray(hasil);
                for(int i=0;i<js.length();i++){
                    // Only the entry whose symbol equals the current one updates the rate. No
                    // match leaves it unchanged, and duplicate symbols are applied in turn so the
                    // last one wins.
                    if(js.getJSONObject(i).getString("simbol").equals(setting.simbolkurs))
                        setKurs(setting.simbolkurs,js.getJSONObject(i).getDouble("nilai"));
                }
            }
        });
    }

    /**
     * Writes to the database before updating the in-memory setting, so the stored pair and setting
     * agree once the call returns.
     */
    public static void setKurs(String simbol,double nilai){
        DatabaseHandler db=new DatabaseHandler(con);
        db.insertSetting("simbolkurs",simbol);
        db.insertSetting("kurs",String.valueOf(nilai));
        db.close();
        setting.simbolkurs=simbol;setting.kurs=nilai;
    }

    public static void cekSemuaPending(){
        DatabaseHandler db=new DatabaseHandler(con);
        // Sends one XSTATUSX request per pending row without waiting; each reply updates only its
        // own row by idtrx.
        Cursor c=db.getReadableDatabase().rawQuery("select idtrx from transaksi where status='pending'",null);
        while (c.moveToNext()){
            // A final copy per row, so each callback updates the row it was sent for.
            final String idtrx=c.getString(0);
            JSONObject js=perintah("XSTATUSX");
            try {js.put("idtrx",idtrx);}catch (Exception e){}
            kirim(js, new Jawaban() {
                public void terima(String hasil) throws Exception {
                    JSONObject js=new JSONObject(hasil);
                    ContentValues cv=new ContentValues();
                    cv.put("status",js.getString("status"));cv.put("pesan",js.getString("pesan"));
                    DatabaseHandler db=new DatabaseHandler(con);
                    db.getWritableDatabase().update("transaksi",cv,"idtrx=?",new String[]{idtrx});
                    db.close();
                }
            });
        }
        // Closed right after the requests start, because the callbacks run later and open their
        // own handler.
        c.close();db.close();
    }

    public static void getCountJadwal(){
        kirim(perintah("XJADWALX"), new Jawaban() {
            public void terima(String hasil) throws Exception {
                int jumlah=new JSONObject(hasil).getInt("jumlah");
                // A count of zero clears the badge text instead of showing 0.
                if(Main.tvnotif!=null)Main.tvnotif.setText(jumlah>0?String.valueOf(jumlah):"");
            }
        });
    }
}
