/*
 * Robolectric tests for the password lock, the data-wipe and reset menu items, transaction cleanup
 * on exit, the SQL editor dialog, sending to a host and sharing. Each test first calls daftar with
 * its own number and then drives Main through menu items, button clicks and lifecycle steps.
 * Results are checked through the next started intent, toasts and SQL read back with q. Static
 * fields of setting and Main hold shared state, and tests write them directly to force a branch,
 * such as an expired login or a hidden menu item.
 */
package com.zaltefen.gloriacell;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class UjiKunci extends Uji {
    @Test
    public void passwordMasuk() throws Exception {
        daftar("0841");
        // The controller is kept so the same Main can later be paused, restarted and destroyed.
        ActivityController<Main> c=Robolectric.buildActivity(Main.class).setup();
        Main m=c.get();
        shadowOf(m).clickMenuItem(R.id.mnPassword);
        password p=ikuti(m,password.class);
        isi(p,R.id.edIsian,"rahasia");
        p.findViewById(R.id.btIsian).performClick();
        // Both conditions must hold: the password screen closes and setting.masuk becomes true.
        assertTrue(p.isFinishing()&&setting.masuk);

        // Moving tmLogout back by bataswaktu+1 puts the last login just past the allowed window,
        // so the deposit button must open the password screen instead of Deposit.
        setting.tmLogout-=setting.bataswaktu+1;
        Main.btdeposit.performClick();
        assertEquals(password.class.getName(),next(m).getComponent().getClassName());
        // A restart after stop must also demand the password while the login is expired.
        c.pause().stop().restart();
        assertEquals(password.class.getName(),next(m).getComponent().getClassName());
        shadowOf(m).clickMenuItem(R.id.mnProfil);
        p=ikuti(m,password.class);
        // Opening the profile while locked finishes Main, so the password screen is used after
        // Main is destroyed.
        assertTrue(m.isFinishing());
        c.destroy();

        isi(p,R.id.edIsian,"salah");
        p.findViewById(R.id.btIsian).performClick();
        // A wrong password gives a toast and keeps the screen open; the right one closes it and
        // starts Main again.
        assertEquals("Password salah",ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        isi(p,R.id.edIsian,"rahasia");
        p.findViewById(R.id.btIsian).performClick();
        assertTrue(p.isFinishing());
        m=ikuti(p,Main.class);

        ya(m,R.id.mnHapusPassword);
        // After the delete-password action the passwordmasuk row reads as an empty string.
        assertEquals("",q("select isi from setting where nama='passwordmasuk'"));
    }

    @Test
    public void hapusDanReset() throws Exception {
        Main m=daftar("0842");
        DatabaseHandler db=new DatabaseHandler(m);
        // Puts one row with only waktu set into each of the three tables.
        for(String tabel:new String[]{"transaksi","status","komplain"})
            db.getWritableDatabase().execSQL("insert into "+tabel+"(waktu) values(datetime('now'))");
        db.close();
        ya(m,R.id.mnHapusTrx);
        // The expected "0 0 1" holds the row counts of transaksi, status and komplain in that
        // order: deleting transactions empties the first two but keeps the complaint, which needs
        // its own menu item.
        assertEquals("0 0 1",q("select count(*) from transaksi union all select count(*) from status union all select count(*) from komplain"));
        ya(m,R.id.mnHapusKomplain);
        assertEquals("0",q("select count(*) from komplain"));
        ya(m,R.id.mnReset);
        assertEquals("0",q("select count(*) from setting"));
        // Reset empties setting and finishes Main, so a new Main goes straight to Daftar.
        assertTrue(m.isFinishing());
        ikuti(Robolectric.buildActivity(Main.class).setup().get(),Daftar.class);
    }

    /**
     * Replaces transaksi with three rows: A sukses two years old, B pending 80 hours old, C
     * pending now. It opens the database through Main.con, so a Main must already exist.
     */
    static void isiLama(){
        DatabaseHandler db=new DatabaseHandler(Main.con);
        db.getWritableDatabase().execSQL("delete from transaksi");
        db.getWritableDatabase().execSQL("insert into transaksi(idtrx,waktu,status) values('A',datetime('now','localtime','-2 years'),'sukses'),"
                +"('B',datetime('now','localtime','-80 hours'),'pending'),('C',datetime('now','localtime'),'pending')");
        db.close();
    }

    @Test
    public void keluar() throws Exception {
        // Joins idtrx and status per row, so "Bhub. CS" means row B with status "hub. CS".
        String sisa="select idtrx||status from transaksi order by idtrx";
        Main m=daftar("0843");
        isiLama();
        ya(m,R.id.mnKeluar);
        // Exiting by menu removes A, rewrites the 80-hour-old pending B to "hub. CS" and leaves
        // the new C pending.
        assertEquals("Bhub. CS Cpending",q(sisa));
        assertTrue(m.isFinishing());

        m=Robolectric.buildActivity(Main.class).setup().get();
        isiLama();
        m.onBackPressed();
        assertEquals("Bhub. CS Cpending",q(sisa));
        assertTrue(m.isFinishing());

        m=Robolectric.buildActivity(Main.class).setup().get();
        isiLama();
        // A direct Main.keluar() also removes A but leaves B pending, unlike the menu and back
        // paths.
        Main.keluar();
        assertEquals("Bpending Cpending",q(sisa));
        assertTrue(m.isFinishing());
    }

    @Test
    public void editorDB() throws Exception {
        Main m=daftar("0844");
        // Waits for the balance to load before the menu is checked.
        tunggu(() -> Main.tvsaldo.length()>0);
        assertFalse(menu(m).findItem(R.id.mneditDB).isVisible());
        setting.menuVisible="dbeditor";
        assertTrue(menu(m).findItem(R.id.mneditDB).isVisible());
        // The second query is blank; after both passes komplain must still hold only 'x', so a
        // blank query changes nothing.
        for(String query:new String[]{"insert into komplain(isi) values('x')"," "}){
            shadowOf(m).clickMenuItem(R.id.mneditDB);
            AlertDialog d=ShadowAlertDialog.getLatestAlertDialog();
            ((EditText)shadowOf(d).getView()).setText(query);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work queued by the dialog button before the table is read.
            shadowOf(getMainLooper()).idle();
            assertEquals("x",q("select isi from komplain"));
        }
    }

    @Test
    public void kirimServer() throws Exception {
        Main m=daftar("0845");
        // Port 0 picks a free port, and hostKirim points the send action at this local socket.
        try (ServerSocket s=new ServerSocket(0)){
            setting.hostKirim="127.0.0.1:"+s.getLocalPort();
            shadowOf(m).clickMenuItem(R.id.mnkirimServer);
            // accept and read each give up after 5000 ms instead of hanging.
            s.setSoTimeout(5000);
            Socket k=s.accept();
            k.setSoTimeout(5000);
            InputStream in=k.getInputStream();
            StringBuilder sb=new StringBuilder();
            while (!sb.toString().contains("Password=123"))sb.append((char)in.read());
            assertTrue(sb.toString().startsWith("POST /tora/torapost/login.php"));
            assertTrue(sb.toString().contains("Username=asd"));
            k.close();
        }
    }

    @Test
    public void bagikan() throws Exception {
        Main m=daftar("0846");
        shadowOf(m).clickMenuItem(R.id.mnShare);
        // Sharing starts a chooser that wraps the real intent, and the link is read from that
        // inner intent.
        Intent i=next(m);
        assertEquals(Intent.ACTION_CHOOSER,i.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zaltefen.gloriacell",
                ((Intent)i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
