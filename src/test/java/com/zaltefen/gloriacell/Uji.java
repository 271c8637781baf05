/*
 * Base for the app's Robolectric tests. Before the class it launches stubs/server.py on a free
 * local port, and before each test it resets the statics in trx and setting, which outlive any
 * single activity and would carry over between tests. ikuti turns the next started intent into a
 * running activity, and tunggu idles the main looper until a condition holds. q reads the app
 * database directly to check what was stored.
 */
package com.zaltefen.gloriacell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// starts the stub server (stubs/server.py) and follows the app from its start as a phone would
@RunWith(RobolectricTestRunner.class)
public abstract class Uji {
    static Process server;
    static String url;

    @BeforeClass
    public static void mulaiServer() throws Exception {
        // Port 0 asks the system for a free port; the socket is closed again so the server process
        // can bind it.
        ServerSocket s=new ServerSocket(0);
        int port=s.getLocalPort();
        s.close();
        server=new ProcessBuilder("python3","stubs/server.py",String.valueOf(port)).inheritIO().start();
        url="http://127.0.0.1:"+port+"/";
        // Retries a connection every 50 ms and rethrows the last failure after about 100 attempts,
        // roughly five seconds.
        for(int i=0;;i++){
            try {new Socket("127.0.0.1",port).close();break;}catch (Exception e){if(i>100)throw e;Thread.sleep(50);}
        }
    }

    @AfterClass
    public static void hentikanServer(){
        server.destroy();
    }

    @Before
    public void awal(){
        // Drops handlers kept from an earlier test.
        ShadowPenanganHttp.pegang.clear();
        // loaderMain is nulled so kirim does not touch a menu item from an earlier activity.
        trx.urlServer=trx.user=trx.password=trx.chalkey=trx.rchalkey="";
        trx.bsaldo=true;trx.loaderMain=null;
        setting.simbolkurs="Rp ";setting.kurs=1;setting.menuVisible="";setting.masuk=setting.gantiPassword=false;
        setting.tampilMkiosHybrid=setting.tampilListServer=setting.bkodepos=false;
    }

    static void tunggu(Callable<Boolean> syarat) throws Exception {
        // Up to 250 rounds of 20 ms, about five seconds. The looper is idled before each check so
        // finished HTTP callbacks run on the main thread.
        for(int i=0;i<250;i++){
            shadowOf(Looper.getMainLooper()).idle();
            if(syarat.call())return;
            Thread.sleep(20);
        }
        // Fails with "tidak terjadi" if the condition never held.
        assertTrue("tidak terjadi",syarat.call());
    }

    static <T extends Activity> T ikuti(Activity dari,Class<T> ke){
        Intent i=shadowOf(dari).getNextStartedActivity();
        // Fails when the started activity is not the expected class, and throws if nothing was
        // started.
        assertEquals(ke.getName(),i.getComponent().getClassName());
        return Robolectric.buildActivity(ke,i).setup().get();
    }

    static void isi(Activity a,int id,String teks){
        ((EditText)a.findViewById(id)).setText(teks);
    }

    // registers a number at the stub through Daftar and answers the Main it opens
    static Main daftar(String nomor) throws Exception {
        // ikuti asserts that a fresh Main's first started activity is Daftar.
        final Daftar d=ikuti(Robolectric.buildActivity(Main.class).setup().get(),Daftar.class);
        isi(d,R.id.edDaftarServer,url);isi(d,R.id.edDaftarUser,nomor);isi(d,R.id.edDaftarPin,"1234");
        d.findViewById(R.id.btDaftar).performClick();
        // Daftar finishes only after it has processed a successful reply, so this waits for
        // registration to complete.
        tunggu(d::isFinishing);
        return ikuti(d,Main.class);
    }

    static Intent next(Activity a){
        return shadowOf(a).getNextStartedActivity();
    }

    // picks a menu item and answers YA to the question it asks
    static void ya(Activity a,int id){
        shadowOf(a).clickMenuItem(id);
        // Idles once so work posted by the confirmed action has run before the caller checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Menu menu(Activity a){
        a.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt menu is read from the support toolbar that serves as the action bar.
        return ((Toolbar)a.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    // the first column of a query's rows, joined by spaces
    static String q(String sql){
        DatabaseHandler db=new DatabaseHandler(RuntimeEnvironment.getApplication());
        Cursor c=db.getReadableDatabase().rawQuery(sql,null);
        StringBuilder sb=new StringBuilder();
        while (c.moveToNext())sb.append(sb.length()>0?" ":"").append(c.getString(0));
        c.close();db.close();
        return sb.toString();
    }

    // sends a PULSA transaction through dialogTopup and waits for the server's answer
    static void trxKirim(String tujuan,String nominal) throws Exception {
        // The intent carries only denom S10 and jenis PULSA; the destination and amount are typed
        // into the form.
        dialogTopup d=Robolectric.buildActivity(dialogTopup.class,new Intent().putExtra("denom","S10").putExtra("jenis","PULSA")).setup().get();
        isi(d,R.id.edTopupTujuan,tujuan);isi(d,R.id.edTopupNominal,nominal);
        d.findViewById(R.id.btTopupKirim).performClick();
        // Waits for a pesan ending in diproses; any other reply fails the test once tunggu runs
        // out.
        tunggu(() -> ((TextView)d.findViewById(R.id.tvTopupPesan)).getText().toString().endsWith("diproses"));
    }
}
