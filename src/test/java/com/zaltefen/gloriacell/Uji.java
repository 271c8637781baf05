package com.zaltefen.gloriacell;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        ServerSocket s=new ServerSocket(0);
        int port=s.getLocalPort();
        s.close();
        server=new ProcessBuilder("python3","stubs/server.py",String.valueOf(port)).inheritIO().start();
        url="http://127.0.0.1:"+port+"/";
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
        ShadowPenanganHttp.pegang.clear();
        trx.urlServer=trx.user=trx.password=trx.chalkey=trx.rchalkey="";
        trx.bsaldo=true;trx.loaderMain=null;
        setting.simbolkurs="Rp ";setting.kurs=1;setting.menuVisible="";setting.masuk=setting.gantiPassword=false;
        setting.tampilMkiosHybrid=setting.tampilListServer=setting.bkodepos=false;
    }

    static void tunggu(Callable<Boolean> syarat) throws Exception {
        for(int i=0;i<250;i++){
            shadowOf(Looper.getMainLooper()).idle();
            if(syarat.call())return;
            Thread.sleep(20);
        }
        assertTrue("tidak terjadi",syarat.call());
    }

    static <T extends Activity> T ikuti(Activity dari,Class<T> ke){
        Intent i=shadowOf(dari).getNextStartedActivity();
        assertEquals(ke.getName(),i.getComponent().getClassName());
        return Robolectric.buildActivity(ke,i).setup().get();
    }

    static void isi(Activity a,int id,String teks){
        ((EditText)a.findViewById(id)).setText(teks);
    }

    // registers a number at the stub through Daftar and answers the Main it opens
    static Main daftar(String nomor) throws Exception {
        final Daftar d=ikuti(Robolectric.buildActivity(Main.class).setup().get(),Daftar.class);
        isi(d,R.id.edDaftarServer,url);isi(d,R.id.edDaftarUser,nomor);isi(d,R.id.edDaftarPin,"1234");
        d.findViewById(R.id.btDaftar).performClick();
        tunggu(d::isFinishing);
        return ikuti(d,Main.class);
    }
}
