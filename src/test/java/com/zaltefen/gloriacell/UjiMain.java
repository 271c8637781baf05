/*
 * Robolectric tests for Main's first start, registration with Daftar, theme switching, the news
 * ticker, the image slider and saving slider positions. Without an account Main finishes at once
 * and opens Daftar. After daftar(number) the database holds the server, password, chalkey, CS
 * number and products. Asynchronous results are awaited with tunggu, and ShadowPenanganHttp.pegang
 * shows whether a request was sent.
 */
package com.zaltefen.gloriacell;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class UjiMain extends Uji {
    @Test
    public void awalPasangBukaDaftar(){
        Main m=Robolectric.buildActivity(Main.class).setup().get();
        // With no account stored, Main finishes during setup and its next activity is Daftar.
        assertTrue(m.isFinishing());
        assertEquals(Daftar.class.getName(),shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void daftarMenyimpanAkun() throws Exception {
        Daftar d=ikuti(Robolectric.buildActivity(Main.class).setup().get(),Daftar.class);
        isi(d,R.id.edDaftarServer,url);isi(d,R.id.edDaftarUser,"0811");
        // Clearing pegang first lets the emptiness check show that the incomplete form sent no
        // request.
        ShadowPenanganHttp.pegang.clear();
        d.findViewById(R.id.btDaftar).performClick();
        assertEquals("Lengkapi server, nomor dan PIN",ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowPenanganHttp.pegang.isEmpty());

        Main m=daftar("0812");
        assertEquals("0812",Main.tvmember.getText().toString());
        DatabaseHandler db=new DatabaseHandler(m);
        assertEquals(url,db.getServer());
        assertEquals("1234",db.getPassword());
        // The stored chalkey must be exactly 8 characters long.
        assertEquals(8,db.getChalkey().length());
        assertEquals("081200000000",db.getSetting("cs",""));
        Cursor c=db.getReadableDatabase().rawQuery("select * from produk where jenis='PULSA'",null);
        assertTrue(c.getCount()>0);
        c.close();db.close();
    }

    @Test
    public void pinSalahDitolak() throws Exception {
        daftar("0813");
        // A second Daftar for the same number with PIN 9999 is rejected by the response, so the
        // toast is awaited.
        Daftar d=Robolectric.buildActivity(Daftar.class).setup().get();
        isi(d,R.id.edDaftarUser,"0813");isi(d,R.id.edDaftarPin,"9999");
        d.findViewById(R.id.btDaftar).performClick();
        tunggu(() -> "PIN salah".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isFinishing());
        DatabaseHandler db=new DatabaseHandler(d);
        // The password from the first registration, "1234", is kept after the failed attempt.
        assertEquals("1234",db.getPassword());
        db.close();
    }

    @Test
    public void temaMembukaUlangMain() throws Exception {
        Main m=daftar("0814");
        assertNotNull(m.findViewById(R.id.btMainTopup));
        shadowOf(m).clickMenuItem(R.id.mnTemab);
        // The b theme restarts Main with a layout that has btMainbTopup and no btMainTopup;
        // mnTemaa restores the first layout.
        Main b=ikuti(m,Main.class);
        assertNotNull(b.findViewById(R.id.btMainbTopup));
        assertNull(b.findViewById(R.id.btMainTopup));
        shadowOf(b).clickMenuItem(R.id.mnTemaa);
        assertNotNull(ikuti(b,Main.class).findViewById(R.id.btMainTopup));
    }

    @Test
    public void beritaBerjalan() throws Exception {
        Main m=daftar("0815");
        // The ticker text arrives asynchronously; the close button then hides the whole lnberita
        // row.
        tunggu(() -> m.tvberita.getText().toString().equals("Promo pulsa murah setiap hari"));
        assertEquals(View.VISIBLE,m.lnberita.getVisibility());
        m.tvberitakeluar.performClick();
        assertEquals(View.GONE,m.lnberita.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gambarBergeser() throws Exception {
        Main m=daftar("0816");
        tunggu(() -> m.adpiklan!=null&&m.vp.getChildCount()>0&&((ImageView)m.vp.getChildAt(0)).getDrawable()!=null);
        assertEquals(320,((ImageView)m.vp.getChildAt(0)).getDrawable().getIntrinsicWidth());
        // lniklan holds one indicator per image, and the current one is colored oranye.
        assertEquals(2,m.lniklan.getChildCount());
        int oranye=m.getResources().getColor(R.color.oranye);
        assertEquals(oranye,((TextView)m.lniklan.getChildAt(0)).getCurrentTextColor());
        // Five idle seconds move the slider to page 1 and the oranye highlight to indicator 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1,m.vp.getCurrentItem());
        assertEquals(oranye,((TextView)m.lniklan.getChildAt(1)).getCurrentTextColor());
        ActivityController<Main> c=Robolectric.buildActivity(Main.class).setup();
        // Setup posts slideRunnable, and destroying the activity removes it from the handler.
        assertTrue(c.get().handler.hasCallbacks(c.get().slideRunnable));
        c.pause().stop().destroy();
        assertFalse(c.get().handler.hasCallbacks(c.get().slideRunnable));
    }

    @Test
    public void posisiDisimpan() throws Exception {
        daftar("0817");
        ActivityController<Main> c=Robolectric.buildActivity(Main.class).setup();
        // Sets positions 3 and 2, then pause and stop save them; after zeroing, a new Main
        // restores 2 and 1, each one below the value set.
        Main.iteks=3;Main.iimage=2;
        c.pause().stop();
        Main.iteks=Main.iimage=0;
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(2,(int)Main.iteks);
        assertEquals(1,(int)Main.iimage);
    }
}
