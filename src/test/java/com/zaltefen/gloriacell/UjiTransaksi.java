/*
 * Robolectric tests for the product buttons on Main and the screens they open: menudlg,
 * dialogTopup, Deposit and Topup. A product button starts menudlg with a produk array and a jenis
 * extra. Choosing an item opens dialogTopup, which checks its input, sends the request and stores
 * the transaction. Results are read from intents, view text, toasts and the transaksi table, and
 * the two static helpers read views in those screens.
 */
package com.zaltefen.gloriacell;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UjiTransaksi extends Uji {
    /**
     * The first child of menudlg's content root is taken to be its product ListView.
     */
    static ListView daftarMenu(menudlg md){
        return (ListView)((ViewGroup)md.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String teks(android.app.Activity a,int id){
        return ((TextView)a.findViewById(id)).getText().toString();
    }

    @Test
    public void menuProduk() throws Exception {
        Main kosong=Robolectric.buildActivity(Main.class).setup().get();
        // next consumes the Daftar start from setup, so the following check sees only the product
        // button's intent.
        next(kosong);
        Main.btasuransi.performClick();
        assertEquals(Daftar.class.getName(),next(kosong).getComponent().getClassName());

        Main m=daftar("0831");
        // Each row holds a button, the expected first produk entry and the expected jenis extra;
        // btgas leads to BPJS Kesehatan as "ppob" and btpln to "ppobnumerik".
        Object[][] kasus={{Main.btasuransi,"Asuransi Prudential","asuransi"},{Main.btinternet,"Speedy / IndiHome","internet"},
                {Main.btkredit,"Kartu Kredit BCA","kredit"},{Main.bttv,"Indovision","tv kabel"},
                {Main.btmultifinance,"Adira Finance","multifinance"},{Main.btpulsapasca,"Halo Telkomsel","pulsa pascabayar"},
                {Main.btgas,"BPJS Kesehatan","ppob"},{Main.btpln,"PLN Tagihan","ppobnumerik"},
                {Main.btgopay,"GO-PAY Customer","ewallet"},{Main.btgame,"VOUCHER GAME","VOUCHER"}};
        for(Object[] k:kasus){
            ((View)k[0]).performClick();
            Intent i=next(m);
            assertEquals(k[1],i.getCharSequenceArrayExtra("produk")[0].toString());
            assertEquals(k[2],i.getStringExtra("jenis"));
        }
        // Calling menudialognumerik("bpjsgas") gives jenis "ppobnumerik".
        m.menudialognumerik("bpjsgas");
        assertEquals("ppobnumerik",next(m).getStringExtra("jenis"));
    }

    @Test
    public void transaksiDariMenu() throws Exception {
        Main m=daftar("0832");
        Main.btasuransi.performClick();
        menudlg md=ikuti(m,menudlg.class);
        daftarMenu(md).performItemClick(null,0,0);
        dialogTopup d=ikuti(md,dialogTopup.class);
        assertEquals("Asuransi Prudential",teks(d,R.id.tvTopupJudul));
        // The count of held requests is saved so the empty-target send can be shown to add none.
        int terkirim=ShadowPenanganHttp.pegang.size();
        d.findViewById(R.id.btTopupKirim).performClick();
        assertEquals("Isi nomor tujuan",ShadowToast.getTextOfLatestToast());
        assertEquals(terkirim,ShadowPenanganHttp.pegang.size());

        isi(d,R.id.edTopupTujuan,"0811");isi(d,R.id.edTopupNominal,"10000");
        d.findViewById(R.id.btTopupKirim).performClick();
        tunggu(() -> teks(d,R.id.tvTopupPesan).equals("Transaksi PRU ke 0811 sedang diproses"));
        // The row joins perintah, tujuan, nominal, jenis and status: PRU to 0811 for 10000, jenis
        // asuransi, still pending.
        assertEquals("PRU 0811 10000 asuransi pending",q("select perintah||' '||tujuan||' '||nominal||' '||jenis||' '||status from transaksi"));
    }

    @Test
    public void histori() throws Exception {
        Main m=daftar("0833");
        trxKirim("0811","0");
        Main.bthistory.performClick();
        Intent i=next(m);
        // Entries 6 and 7 of the history menu are the CS label and the CS number.
        assertEquals(Arrays.asList("Contact CS","081200000000"),Arrays.asList(i.getCharSequenceArrayExtra("produk")).subList(6,8));
        menudlg md=Robolectric.buildActivity(menudlg.class,i).setup().get();
        daftarMenu(md).performItemClick(null,0,0);
        dialogTopup d=ikuti(md,dialogTopup.class);
        d.findViewById(R.id.btTopupKirim).performClick();
        // Sending again from the history item shows a T-number followed by the earlier S10
        // transaction to 0811 with nominal 0, still pending.
        tunggu(() -> teks(d,R.id.tvTopupPesan).matches("T\\d+ S10 0811 0 pending"));
    }

    @Test
    public void deposit() throws Exception {
        Main m=daftar("0834");
        Main.btdeposit.performClick();
        Deposit d=ikuti(m,Deposit.class);
        d.findViewById(R.id.btIsian).performClick();
        // An empty amount only shows a toast; 25000 is then deposited and shown as the new
        // balance.
        assertEquals("Isi nominal deposit",ShadowToast.getTextOfLatestToast());
        isi(d,R.id.edIsian,"25000");
        d.findViewById(R.id.btIsian).performClick();
        tunggu(() -> teks(d,R.id.tvIsian).equals("Deposit 25000 berhasil, saldo 25000"));
    }

    @Test
    public void topup() throws Exception {
        Robolectric.buildActivity(Main.class).setup();
        Main.bttopup.performClick();
        // Without an account the topup button only shows this toast.
        assertEquals("Anda belum mendapat key",ShadowToast.getTextOfLatestToast());

        Main m=daftar("0835");
        Main.bttopup.performClick();
        Topup t=ikuti(m,Topup.class);
        ListView lv=t.findViewById(R.id.lvTopupProduk);
        // The Topup list holds 3 products; tapping the first with number 0819 starts an intent
        // with tujuan 0819, denom S10 and jenis PULSA.
        assertEquals(3,lv.getAdapter().getCount());
        isi(t,R.id.edTopupNomor,"0819");
        lv.performItemClick(null,0,0);
        Intent i=next(t);
        assertEquals("0819 S10 PULSA",i.getStringExtra("tujuan")+" "+i.getStringExtra("denom")+" "+i.getStringExtra("jenis"));

        Main.btdata.performClick();
        t=ikuti(m,Topup.class);
        // The data button opens the same Topup screen listing data products first.
        assertEquals("Telkomsel Data 1GB",((ListView)t.findViewById(R.id.lvTopupProduk)).getAdapter().getItem(0));

        // With tampilMkiosHybrid set, topup opens a menu whose second produk entry is MKIOS
        // HYBRID.
        setting.tampilMkiosHybrid=true;
        Main.bttopup.performClick();
        assertEquals("MKIOS HYBRID",next(m).getCharSequenceArrayExtra("produk")[1]);
    }

    @Test
    public void tujuanMkiosHybrid() throws Exception {
        Main m=daftar("0836");
        DatabaseHandler db=new DatabaseHandler(m);
        // A saved tujuanhybrid fills the dialog's target field, and sending 0866 stores that
        // number in its place.
        db.insertSetting("tujuanhybrid","0855");
        shadowOf(m).clickMenuItem(R.id.mnSetMkiosHybrid);
        dialogTopup d=ikuti(m,dialogTopup.class);
        assertEquals("0855",teks(d,R.id.edTopupTujuan));
        isi(d,R.id.edTopupTujuan,"0866");
        d.findViewById(R.id.btTopupKirim).performClick();
        assertEquals("0866",db.getTujuanMkiosHybrid());
        db.close();
    }
}
