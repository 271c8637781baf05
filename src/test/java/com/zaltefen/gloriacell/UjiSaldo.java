/*
 * Robolectric tests for showing the balance, the member menu, currency display, the profile
 * dialog, and pending or scheduled transactions. Each test registers through daftar, then clicks
 * views or menu items and waits with tunggu for asynchronous text, toasts or rows. Some steps
 * write to the setting table or to static setting fields and then build a fresh Main to see how
 * startup reacts.
 */
package com.zaltefen.gloriacell;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UjiSaldo extends Uji {
    @Test
    public void saldoDanHakMember() throws Exception {
        Main m=daftar("0821");
        tunggu(() -> Main.tvsaldo.getText().toString().equals("Rp 0"));
        // Clearing the text and clicking tvsaldo's parent makes the balance load again, shown by
        // the "Cek Saldo" toast and "Rp 0" returning.
        Main.tvsaldo.setText("");
        ((View)Main.tvsaldo.getParent()).performClick();
        assertEquals("Cek Saldo",ShadowToast.getTextOfLatestToast());
        tunggu(() -> Main.tvsaldo.getText().toString().equals("Rp 0"));
        Main.btKeluar.performClick();
        // The keluar button opens a menu whose produk extra lists exactly these five member
        // actions in this order.
        assertEquals(Arrays.asList("Transfer Saldo","Daftar Member","Tambah Nomor","Hapus Nomor","Ganti Nomor"),
                Arrays.asList(next(m).getCharSequenceArrayExtra("produk")));
        // The MKIOS hybrid menu item stays hidden by default.
        assertFalse(menu(m).findItem(R.id.mnSetMkiosHybrid).isVisible());
    }

    @Test
    public void mataUang() throws Exception {
        Main m=daftar("0822");
        Main.btdeposit.performClick();
        Deposit d=ikuti(m,Deposit.class);
        isi(d,R.id.edIsian,"30000");
        d.findViewById(R.id.btIsian).performClick();
        tunggu(() -> ((TextView)d.findViewById(R.id.tvIsian)).getText().toString().endsWith("saldo 30000"));
        shadowOf(m).clickMenuItem(R.id.mnMataUang);
        tunggu(() -> ShadowAlertDialog.getLatestAlertDialog()!=null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 of the currency dialog shows the 30000 balance in dollars: 30000 / 15000 = 2,
        // giving "$ 2".
        tunggu(() -> Main.tvsaldo.getText().toString().equals("$ 2"));

        DatabaseHandler db=new DatabaseHandler(m);
        // Stores kurs "1", but a new Main still ends with setting.kurs at 15000, so startup
        // replaces the stored rate.
        db.insertSetting("kurs","1");
        db.close();
        Main n=Robolectric.buildActivity(Main.class).setup().get();
        tunggu(() -> setting.kurs==15000);
        Main.btgopay.performClick();
        Main.btdeposit.performClick();
        // Neither button click starts an activity from the new Main.
        assertNull(next(n));
    }

    @Test
    public void profil() throws Exception {
        Main m=daftar("0823");
        shadowOf(m).clickMenuItem(R.id.mnProfil);
        tunggu(() -> ShadowAlertDialog.getLatestAlertDialog()!=null);
        AlertDialog d=ShadowAlertDialog.getLatestAlertDialog();
        ((EditText)((LinearLayout)shadowOf(d).getView()).getChildAt(0)).setText("Budi");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tunggu(() -> "Profil disimpan".equals(ShadowToast.getTextOfLatestToast()));

        // These two flags make a new Main open the profile dialog by itself during startup.
        setting.tampilListServer=setting.bkodepos=true;
        Robolectric.buildActivity(Main.class).setup();
        // Waits for a dialog other than the one just saved.
        tunggu(() -> ShadowAlertDialog.getLatestAlertDialog()!=d);
        LinearLayout ln=(LinearLayout)shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Budi",((EditText)ln.getChildAt(0)).getText().toString());
        // The saved name comes back in child 0, while the field at child 2 is empty.
        assertEquals("",((EditText)ln.getChildAt(2)).getText().toString());
    }

    @Test
    public void pendingDanJadwal() throws Exception {
        Main m=daftar("0824");
        trxKirim("0811","5000");
        // A sent transaction is stored as pending, and starting a new Main later changes it to
        // gagal.
        assertEquals("pending",q("select status from transaksi"));
        Robolectric.buildActivity(Main.class).setup();
        tunggu(() -> q("select status from transaksi").equals("gagal"));

        trxKirim("0812","0");
        DatabaseHandler db=new DatabaseHandler(m);
        // Deleting every transaksi row still leaves the scheduled item counted in tvnotif, so it
        // is stored outside transaksi.
        db.getWritableDatabase().execSQL("delete from transaksi");
        db.close();
        Main n=Robolectric.buildActivity(Main.class).setup().get();
        tunggu(() -> Main.tvnotif.getText().toString().equals("1"));
        Main.bthistory.performClick();
        // Entry 2 of the history menu reports one scheduled transaction.
        assertEquals("List Transaksi Terjadwal | ada 1",next(n).getCharSequenceArrayExtra("produk")[2]);
    }
}
