/*
 * Runs the app's home screen: it picks one of two layouts from the stored theme, loads the saved
 * user, password and key into trx, and wires each menu button. A button either sends the user to
 * Daftar when no password is loaded, or opens menudlg with two index-aligned arrays, "perintah"
 * and "produk", plus a "jenis" tag. Running-text items and slider images are first shown from the
 * JSON stored in the setting table, then fetched again from trx.urlServer; a valid reply is stored
 * and redrawn only while aktif is true. An inactivity check, comparing setting.tmLogout with
 * setting.bataswaktu, runs in onStart, on the deposit button and on every option item, and
 * onUserInteraction pushes the timestamp forward only while the limit has not passed. Static
 * fields expose the latest instance (con, act, the action-bar text views and aktif), and trx.con
 * is pointed at this activity in onCreate and onStart.
 */
package com.zaltefen.gloriacell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

public class Main extends AppCompatActivity{
    /**
     * Set in onCreate from getSupportActionBar(); stays null if the theme gives no action bar, and
     * then the custom balance view is never built.
     */
    static ActionBar actionBar;
    /**
     * Context of the most recently created instance; the click handlers, the menu loaders and the
     * static keluar() all open DatabaseHandler with it.
     */
    static Context con;
    /**
     * True from the end of onCreate and from onStart until onStop; the async fetch handlers check
     * it before redrawing the running text or the slider.
     */
    public static Boolean aktif=false;
    /**
     * Only read by the static keluar(), which finishes whichever instance last ran onCreate.
     */
    private static Activity act=null;
    /**
     * tvmember and tvsaldo live inside the custom action-bar view and stay null when there is no
     * action bar; tvnotif belongs to the main layout, and its text feeds the history menu label.
     */
    public static TextView tvmember=null,tvsaldo=null,tvnotif=null;

    /**
     * Reassigned in each onCreate from whichever of the two layouts was inflated, so they refer to
     * the latest instance's views.
     */
    static Button btKeluar,btinternet,btmultifinance,btkredit,btasuransi,btgopay,btpln,btpdam,btgas,
            btgame,bttv,btpulsapasca,bthistory,btdata,btdeposit,bttopup,btCoba;

    /**
     * News bar: lnberita is the container shown or hidden by loadruningteks, tvberita shows the
     * current item, and tvberitakeluar hides the bar.
     */
    public TextView tvberita=null,tvberitakeluar=null;public LinearLayout lnberita=null;
    /**
     * iklans holds the running-text items parsed as HTML; tanim fades tvberita from opaque to
     * transparent and is configured in onCreate.
     */
    List<Spanned> iklans = new ArrayList<>();AlphaAnimation  tanim = new AlphaAnimation(1f, 0f);

    /**
     * iteks is the index of the running-text item on screen and iimage the slider page; onStop
     * stores each minus one, and onCreate reads them back. Example: with five items and iteks 3 at
     * stop, 2 is stored, so the first repeat after reload moves to index 3; a stored -1 makes
     * onAnimationRepeat reset to 0.
     */
    static Integer iteks=0,iimage=0;

    //    slider
    LinearLayout lniklan;ViewPager vp=null;
    /**
     * Rebuilt by addDotsIndicator on every page change, one TextView per slider page.
     */
    private TextView[] mDots;
    /**
     * Created only in loadIklanGambar; slideRunnable and addDotsIndicator read its count, so both
     * run only after a non-empty image list has been loaded.
     */
    AdapterIklan adpiklan;
    /**
     * Created on the UI thread with the activity, so slideRunnable runs on the UI thread and can
     * move the ViewPager; onDestroy removes its pending callbacks.
     */
    Handler handler=new Handler();
    /**
     * Slider container, made visible only when the stored image list is a non-empty JSON array.
     */
    ConstraintLayout lnslider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static context holders are set first, because DatabaseHandler and every later trx
        // call use con or trx.con.
        super.onCreate(savedInstanceState);
        con=this; act=this; trx.con=this; setting.mainAktif=true;

        // getThemeIndex's return value is ignored; the branch below decides the layout from
        // setting.defaultTheme alone.
        DatabaseHandler db=new DatabaseHandler(con);
        db.getThemeIndex();
        db.close();

        // Theme 1 inflates lmain and any other value inflates lmainb; both branches fill the same
        // fields, with the second layout's IDs carrying an extra "b", so the rest of onCreate
        // works with either.
        if(setting.defaultTheme==1){
            setContentView(R.layout.lmain);
            btasuransi=findViewById(R.id.btMainAsuransi);
            btinternet=findViewById(R.id.btMainInternet);
            btkredit=findViewById(R.id.btMainKredit);
            btKeluar=findViewById(R.id.btMainKeluar);
            bthistory=findViewById(R.id.btMainHistory);
            btgas=findViewById(R.id.btMainBpjs);
            btpdam=findViewById(R.id.btMainPdam);
            btgame=findViewById(R.id.btMainGame);
            bttv=findViewById(R.id.btMainTV);
            btmultifinance=findViewById(R.id.btMainMultifinance);
            btpulsapasca=findViewById(R.id.btMainTelkom);
            btgopay=findViewById(R.id.btMainGopay);
            btpln=findViewById(R.id.btMainPLN);
            btdeposit=findViewById(R.id.btMainDeposit);
            bttopup=findViewById(R.id.btMainTopup);
            btdata=findViewById(R.id.btMainData);
            tvnotif=findViewById(R.id.tvMainHistorynotif);
            lnberita=findViewById(R.id.lnmainberita);
            tvberita=findViewById(R.id.tvmainberita);
            tvberitakeluar=findViewById(R.id.tvmainberitakeluar);
            vp=findViewById(R.id.vpmainimage);
            lniklan=findViewById(R.id.lnmainiklan);
            lnslider=findViewById(R.id.lnmainslider);
        }else{
            setContentView(R.layout.lmainb);
            btasuransi=findViewById(R.id.btMainbAsuransi);
            btinternet=findViewById(R.id.btMainbInternet);
            btkredit=findViewById(R.id.btMainbKredit);
            btKeluar=findViewById(R.id.btMainbKeluar);
            bthistory=findViewById(R.id.btMainbHistory);
            btgas=findViewById(R.id.btMainbBpjs);
            btpdam=findViewById(R.id.btMainbPdam);
            btgame=findViewById(R.id.btMainbGame);
            bttv=findViewById(R.id.btMainbTV);
            btmultifinance=findViewById(R.id.btMainbMultifinance);
            btpulsapasca=findViewById(R.id.btMainbTelkom);
            btgopay=findViewById(R.id.btMainbGopay);
            btpln=findViewById(R.id.btMainbPLN);
            btdeposit=findViewById(R.id.btMainbDeposit);
            bttopup=findViewById(R.id.btMainbTopup);
            btdata=findViewById(R.id.btMainbData);
            tvnotif=findViewById(R.id.tvMainbHistorynotif);
            lnberita=findViewById(R.id.lnmainbberita);
            tvberita=findViewById(R.id.tvmainbberita);
            tvberitakeluar=findViewById(R.id.tvmainbberitakeluar);
            vp=findViewById(R.id.vpmainbimage);
            lniklan=findViewById(R.id.lnmainbiklan);
            lnslider=findViewById(R.id.lnmainbslider);
        }

        // Registered before any adapter exists; onPageSelected only fires once loadIklanGambar has
        // set adpiklan, which addDotsIndicator needs.
        vp.setOnPageChangeListener(opcIklan);

        // Fixed to portrait, so the activity is not recreated on rotation and the two layouts only
        // need portrait versions.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Replaces the title with the lactionbar view, whose whole area triggers a balance check
        // (a toast plus trx.getSaldo()) and holds the member and balance text views.
        actionBar=getSupportActionBar();
        if (actionBar != null){
            LayoutInflater li=LayoutInflater.from(con);
            View customView = li.inflate(R.layout.lactionbar,null);
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(con,"Cek Saldo",Toast.LENGTH_LONG).show();
                    trx.getSaldo();
                }
            });
            tvmember=customView.findViewById(R.id.tvactionbarmember);
            tvsaldo=customView.findViewById(R.id.tvactionbarsaldo);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.user);
        }

        // Each cycle waits 5000 ms fully visible and fades out over 1000 ms; at the repeat point
        // the listener in animasiIklan swaps the text and restarts the animation from the
        // beginning.
        tanim.setDuration(1000);
        tanim.setInterpolator(new LinearInterpolator());
        tanim.setRepeatCount(1);
        tanim.setRepeatMode(Animation.REVERSE);
        tanim.setStartOffset(5000);

        // Hides the news bar only for now; the next call to loadruningteks, such as after a
        // successful fetch, makes it visible again.
        tvberitakeluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lnberita.setVisibility(View.GONE);
            }
        });

        // Starts the inactivity window that onUserInteraction extends and that onStart, the
        // deposit button and onOptionsItemSelected compare against setting.bataswaktu.
        setting.tmLogout=System.currentTimeMillis();

        // trx.password is loaded further down in onCreate, but clicks can only arrive after
        // onCreate returns, so this check sees the stored value; empty means no account, so Daftar
        // opens instead of the product list.
        btasuransi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trx.password.equals("")){
                    startActivity(new Intent(con,Daftar.class));
                }else {
                    menudialogjenis("asuransi");
                }
            }
        });

        btinternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trx.password.equals("")){
                    startActivity(new Intent(con,Daftar.class));
                }else {menudialogjenis("internet");}}
        });

        btkredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trx.password.equals("")){
                    startActivity(new Intent(con,Daftar.class));
                }else {menudialogjenis("kredit");}}
        });

        // Lists only the options whose setting flags are on, such as transfermember and
        // daftarmember adding five entries; with no flag set nothing opens. The same array goes in
        // as both "perintah" and "produk".
        btKeluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> listmenu=new ArrayList<>();
                if(setting.transfermember)listmenu.add("Transfer Saldo");
                if(setting.poinReward>0)listmenu.add("POIN REWARD");
                if(setting.petugasReward)listmenu.add("Petugas Reward");
                if(setting.daftarmember){
                    listmenu.add("Daftar Member");
                    listmenu.add("Tambah Nomor");
                    listmenu.add("Hapus Nomor");
                    listmenu.add("Ganti Nomor");
                }
                if(setting.groupowner){
                    listmenu.add("BLOK Member");
                    listmenu.add("UNBLOK Member");
                }
                if (listmenu.size()>0) {
                    final CharSequence[] pilihan =listmenu.toArray(new CharSequence[listmenu.size()]);
                    Intent iprodukdlg=new Intent();
                    iprodukdlg.setClass(con,menudlg.class);
                    iprodukdlg.putExtra("perintah",pilihan);
                    iprodukdlg.putExtra("produk",pilihan);
                    iprodukdlg.putExtra("jenis","koordinator");
                    startActivity(iprodukdlg);
                }
            }
        });

        // Labels ("produk") and commands ("perintah") are filled in step so index i of one matches
        // index i of the other.
        bthistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> perintah = new ArrayList<>();
                perintah.add("Histori Transaksi");
                perintah.add("Histori Voucher");
                perintah.add("Jadwal");
                perintah.add("Histori Terjadwal");
                perintah.add("Favorit");
                perintah.add("Komplain");
                List<String> produk = new ArrayList<>();
                produk.add("Histori Transaksi");
                produk.add("Histori Voucher FISIK");
                // When tvnotif shows a count, the scheduled-list label includes it; a blank
                // notification keeps the plain label.
                if(tvnotif.getText().toString().trim().equals(""))produk.add("List Transaksi Terjadwal ");
                else produk.add("List Transaksi Terjadwal | ada " +  tvnotif.getText().toString());
                produk.add("Histori Transaksi Terjadwal");
                produk.add("Favorit");
                produk.add("Komplain");

                DatabaseHandler db=new DatabaseHandler(con);
                SQLiteDatabase sql=db.getReadableDatabase();
                // A stored CS number adds a "JUDUL:" heading entry and a contact entry, again
                // added to both lists together; values of one character or less are ignored.
                Cursor c=sql.rawQuery("select isi from setting where nama='cs'",null);
                if (c.moveToFirst()){
                    String csnumber=c.getString(0);
                    if (csnumber.length()>1){
                        perintah.add("JUDUL:");
                        produk.add("Contact CS");
                        perintah.add( "Komplain");
                        produk.add(csnumber);
                    }
                }
                // The cursor and both database handles are closed before the dialog activity
                // starts, so nothing stays open across the screen change.
                c.close();sql.close();db.close();

                final CharSequence[] Cperintah =perintah.toArray(new CharSequence[perintah.size()]);
                final CharSequence[] Cproduk =produk.toArray(new CharSequence[produk.size()]);

                if (Cperintah.length>0) {
                    Intent iprodukdlg=new Intent();
                    iprodukdlg.setClass(con,menudlg.class);
                    iprodukdlg.putExtra("perintah",Cperintah);
                    iprodukdlg.putExtra("produk",Cproduk);
                    iprodukdlg.putExtra("jenis","histori");
                    startActivity(iprodukdlg);
                }
            }
        });

        // Uses menudialog, which fills the list from products whose jenis is "bpjsgas" but tags
        // the dialog as "ppob".
        btgas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trx.password.equals("")){
                    startActivity(new Intent(con,Daftar.class));
                }else {
                    menudialog("bpjsgas");
                }
            }
        });

        // The PDAM list comes from trx.getListPDAM() rather than the local produk table.
        btpdam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trx.password.equals("")){
                    startActivity(new Intent(con,Daftar.class));
                }else {
                    trx.getListPDAM();
                }
            }
        });

        // Fixed two-entry menu tagged "VOUCHER", with the same labels used as commands.
        btgame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trx.password.equals("")){
                    startActivity(new Intent(con,Daftar.class));
                }else {
                    List<String> listmenu =new ArrayList<>();
                    listmenu.add("VOUCHER GAME");
                    listmenu.add("VOUCHER FISIK");

                    if (listmenu.size() > 0) {
                        final CharSequence[] pilihan = listmenu.toArray(new CharSequence[listmenu.size()]);
                        Intent iprodukdlg = new Intent();
                        iprodukdlg.setClass(con, menudlg.class);
                        iprodukdlg.putExtra("perintah", pilihan);
                        iprodukdlg.putExtra("produk", pilihan);
                        iprodukdlg.putExtra("jenis", "VOUCHER");
                        startActivity(iprodukdlg);
                    }
                }
            }
        });

        bttv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trx.password.equals("")){
                    startActivity(new Intent(con,Daftar.class));
                }else {
                    menudialogjenis("tv kabel");
                }
            }
        });

        btmultifinance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trx.password.equals("")){
                    startActivity(new Intent(con,Daftar.class));
                }else {
                    menudialogjenis("multifinance");
                }
            }
        });

        btpulsapasca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trx.password.equals("")){
                    startActivity(new Intent(con,Daftar.class));
                }else {
                    menudialogjenis("pulsa pascabayar");
                }
            }
        });

        // Active only when setting.kurs is 1; with any other value the tap does nothing. Each
        // label in produk pairs with the command at the same index in perintah, such as "OVO" with
        // "OVO".
        btgopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(setting.kurs==1){
                    if(trx.password.equals("")){
                        startActivity(new Intent(con,Daftar.class));
                    }else {
                        final CharSequence[] produk ={
                                "GO-PAY Customer","GO-PAY Driver","GRAB","OVO","DANA","LinkAja","M-TIX",
                                "MANDIRI E-MONEY/E-TOLL","BNI TAPCASH"
                        };
                        final CharSequence[] perintah ={
                                "GOPAY","GODRIVER","GRAB","OVO","DANA","LINK","MTIX","EMONEY","TAPCASH"
                        };
                        Intent iprodukdlg=new Intent();
                        iprodukdlg.setClass(con,menudlg.class);
                        iprodukdlg.putExtra("perintah",perintah);
                        iprodukdlg.putExtra("produk",produk);
                        iprodukdlg.putExtra("jenis","ewallet");
                        startActivity(iprodukdlg);
                    }
                }
            }
        });

        // Two fixed PLN entries, sent with the "ppobnumerik" tag.
        btpln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trx.password.equals("")){
                    startActivity(new Intent(con,Daftar.class));
                }else {
                    final CharSequence[] produk ={
                            "PLN Tagihan","PLN TOKEN"
                    };
                    final CharSequence[] perintah ={
                            "PLN","PLN TOKEN"
                    };
                    Intent iprodukdlg=new Intent();
                    iprodukdlg.setClass(con,menudlg.class);
                    iprodukdlg.putExtra("perintah",perintah);
                    iprodukdlg.putExtra("produk",produk);
                    iprodukdlg.putExtra("jenis","ppobnumerik");
                    startActivity(iprodukdlg);
                }
            }
        });

        // Also gated on setting.kurs being 1; an expired session opens the password screen before
        // the account check is reached.
        btdeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(setting.kurs==1) {
                    // Expired means more time has passed than setting.bataswaktu while
                    // setting.masuk is on; for example, with a 300000 ms limit, 400000 ms since
                    // the last interaction sends the user to the password screen.
                    if (((System.currentTimeMillis() - setting.tmLogout) > setting.bataswaktu) && setting.masuk) {
                        startActivity(new Intent(trx.con, password.class));
                    } else {
                        if (trx.password.equals("")) {
                            startActivity(new Intent(con, Daftar.class));
                        } else {
                            startActivity(new Intent(con, Deposit.class));
                        }
                    }
                }
            }
        });

        // Needs the key loaded in onCreate; with the MKIOS hybrid option on, a two-entry chooser
        // tagged "topup" opens, otherwise Topup opens directly.
        bttopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trx.chalkey.equals(""))Toast.makeText(con,"Anda belum mendapat key",Toast.LENGTH_LONG).show();
                else {
                    if(setting.tampilMkiosHybrid){
                        final CharSequence[] produk ={
                                "PULSA","MKIOS HYBRID"
                        };
                        final CharSequence[] perintah ={
                                "PULSA","MKIOS HYBRID"
                        };
                        Intent iprodukdlg=new Intent();
                        iprodukdlg.setClass(con,menudlg.class);
                        iprodukdlg.putExtra("perintah",perintah);
                        iprodukdlg.putExtra("produk",produk);
                        iprodukdlg.putExtra("jenis","topup");
                        startActivity(iprodukdlg);
                    }else {
                        startActivity(new Intent(con, Topup.class));
                    }
                }
            }
        });

        // Opens Topup already filtered to the "PAKET DATA" category, under the same key check as
        // top-up.
        btdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trx.chalkey.equals(""))Toast.makeText(con,"Anda belum mendapat key",Toast.LENGTH_LONG).show();
                else {
                    Intent i=new Intent(con,Topup.class);
                    i.putExtra("kategori","PAKET DATA");
                    startActivity(i);
                }
            }
        });

        // A second handle kept open until the stored settings and both cached advert lists have
        // been read.
        db=new DatabaseHandler(con);

        // When setting.menuVisible mentions "urlserver", the flag text is cleared and
        // trx.urlServer keeps its current value; otherwise the stored server address replaces it.
        if(setting.menuVisible.contains("urlserver")){
            setting.menuVisible="";
        }else{
            trx.urlServer=db.getServer();
        }
        trx.user=db.getUser();
        trx.password=db.getPassword();

        setting.simbolkurs=db.getSimbolkurs();
        setting.kurs=db.getkurs();

        setprint.namaPrinter=db.getPrinter();
        if (tvmember!=null)tvmember.setText(trx.user);

        // Missing user or password starts registration and finishes; finish() does not return from
        // onCreate, so the steps below still run.
        if(trx.user.equals("")||trx.password.equals("")){
            startActivity(new Intent(con,Daftar.class));
            finish();
        }else{
            // The key and its reversed form are loaded only when an account exists; an empty key
            // leaves trx.rchalkey untouched.
            trx.chalkey=db.getChalkey();
            if(!trx.chalkey.equals("")){
                trx.rchalkey=Enkrip.StringReverse(trx.chalkey);
            }
        }

        // Restores the rotation indexes stored by onStop.
        iteks=db.getValueintSetting("iteks");
        iimage=db.getValueintSetting("iimage");

        // Cached content is shown right away from the setting table; the network fetches at the
        // end of onCreate replace it later.
        loadruningteks();
        loadIklanGambar();

        db.close();

        // Server checks run only with a key; cekNilaiTukar runs only for a currency symbol other
        // than "Rp ", and cekProfil only when both profile flags are set. Any exception is
        // swallowed so the screen still finishes loading.
        if(!trx.chalkey.equals(""))try {
            if(!setting.simbolkurs.equals("Rp "))trx.cekNilaiTukar();
            if(setting.tampilListServer&&setting.bkodepos)Profile.cekProfil();
            trx.cekSemuaPending();
            trx.getCountJadwal();
        }catch (Exception e){

        }

        // Set before the fetches start, so their success handlers redraw this screen.
        aktif=true;

        // Both fetches are async; their results come back through the handlers in getruningteks
        // and getIklanGambar.
        getruningteks();
        getIklanGambar();


    }

    /**
     * Runs on every return to the screen: it points trx.con back here, then either asks for the
     * password after inactivity or, when trx.bsaldo is set (for example by a theme switch),
     * requests the balance.
     */
    public void onStart(){
        super.onStart();
        trx.con=this;aktif=true;
        if (((System.currentTimeMillis()-setting.tmLogout)>setting.bataswaktu)&&setting.masuk){
            startActivity(new Intent(trx.con,password.class));
        }else{
            if(trx.bsaldo)trx.getSaldo();
        }
    }

    /**
     * Clearing aktif stops later fetch replies from touching these views; both indexes are stored
     * minus one for the next onCreate.
     */
    public void onStop(){
        super.onStop();aktif=false;
        DatabaseHandler db=new DatabaseHandler(trx.con);
        db.insertSetting("iteks",String.valueOf(iteks-1));
        db.insertSetting("iimage",String.valueOf(iimage-1));
        db.close();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();setting.mainAktif=false;
        handler.removeCallbacks(slideRunnable);
    }

    /**
     * super.onBackPressed() finishes the activity first; the cleanup then removes transactions
     * older than one year and complaints, customers, status and hppel rows older than four months,
     * and marks pending transactions older than 70 hours as 'hub. CS'. Errors are ignored.
     */
    public void onBackPressed(){
        super.onBackPressed();
        try {
            DatabaseHandler db=new DatabaseHandler(con);
            SQLiteDatabase sql=db.getWritableDatabase();
            sql.execSQL("delete from transaksi where waktu<=datetime('now','localtime','-1 years')");
            sql.execSQL("delete from komplain where waktu<=datetime('now','localtime','-4 month')");
            sql.execSQL("delete from pelanggan where waktu<=datetime('now','localtime','-4 month')");
            sql.execSQL("delete from status where waktu<=datetime('now','localtime','-4 month')");
            sql.execSQL("delete from hppel where waktu<=datetime('now','localtime','-4 month')");
            sql.execSQL("update transaksi set status='hub. CS' where status='pending' and waktu<datetime('now','localtime','-70 hours')");
            sql.close();db.close();
            finish();
        }catch (Exception e){}
    }

    /**
     * The timestamp moves only while still inside the limit; once bataswaktu has passed it stays
     * old, so the next check sends the user to the password screen instead of silently renewing.
     */
    public void onUserInteraction(){
        if (((System.currentTimeMillis()-setting.tmLogout)<= setting.bataswaktu)){
            setting.tmLogout=System.currentTimeMillis();
        }
    }

    /**
     * Adds a hidden loader item with an image action view and keeps it in trx.loaderMain so it can
     * be shown while requests run.
     */
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.mnutama,menu);
        trx.loaderMain=menu.add("loader");
        trx.loaderMain.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ImageView load=new ImageView(trx.con);
        load.setImageResource(R.drawable.loader);
        load.setClickable(true);
        trx.loaderMain.setActionView(load);
        trx.loaderMain.setVisible(false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.mnSetMkiosHybrid).setVisible(setting.tampilMkiosHybrid);
        if(setting.menuVisible.contains("dbeditor"))menu.findItem(R.id.mneditDB).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The session check comes before every menu action; when it fails, the password screen opens,
     * this activity finishes, and the call falls through to super.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        int id=item.getItemId();
        if (((System.currentTimeMillis()-setting.tmLogout)>setting.bataswaktu)&&setting.masuk){
            startActivity(new Intent(trx.con,password.class));finish();
        }else{
            if(id==android.R.id.home){
                trx.getSaldo();
                return true;
            }else if(id==R.id.mnTemaa){
                DatabaseHandler db=new DatabaseHandler(con);
                db.insertSetting("theme","1");
                db.close();
                trx.bsaldo=true;
                startActivity(new Intent(con,Main.class));
                finish();
                return true;
            }else if(id==R.id.mnTemab){
                DatabaseHandler db=new DatabaseHandler(con);
                db.insertSetting("theme","2");
                db.close();
                trx.bsaldo=true;
                startActivity(new Intent(con,Main.class));
                finish();
                return true;
            }else if(id==R.id.mnPassword){
                setting.gantiPassword=true;
                startActivity(new Intent(con,password.class));
                return true;
            }
            else if(id==R.id.mnMataUang){kurs.getListKurs();return true;}
            else if(id==R.id.mnShare){
                Intent sendInt = new Intent(Intent.ACTION_SEND);
                sendInt.setType("text/plain");
                sendInt.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" +
                                getPackageName());
                con.startActivity(Intent.createChooser(sendInt, "Share via"));
            }
            else if(id==R.id.mnSetMkiosHybrid){
                Intent i=new Intent();
                i.setClass(con, dialogTopup.class);
                i.putExtra("pesan","");
                DatabaseHandler db=new DatabaseHandler(con);
                i.putExtra("tujuan",db.getTujuanMkiosHybrid());
                db.close();
                i.putExtra("denom","");
                i.putExtra("idtrx","");
                i.putExtra("jenis","TUJUANHYBRID");
                i.putExtra("judul","");
                i.putExtra("trxid","");
                con.startActivity(i);
            }
            else if (id == R.id.mnProfil) {
                Profile.getProfil();
                return true;
            }else if(id == R.id.mnHapusPassword){
                new AlertDialog.Builder(con)
                        .setMessage("Apakah anda ingin mengapus password masuk anda ?")
                        .setPositiveButton("YA",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        DatabaseHandler db=new DatabaseHandler(con);
                                        SQLiteDatabase sql=db.getWritableDatabase();
                                        sql.execSQL("delete from setting where nama='passwordmasuk' ");
                                        sql.close();db.close();
                                    }
                                })
                        .setNegativeButton("Tidak",null)
                        .show();
                return true;
            }else if(id == R.id.mnReset) {
                new AlertDialog.Builder(con)
                        .setMessage("Apakah anda ingin menghapus akun anda ?")
                        .setPositiveButton("YA",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DatabaseHandler db = new DatabaseHandler(con);
                                        SQLiteDatabase sql = db.getWritableDatabase();
                                        sql.execSQL("delete from setting");
                                        sql.close();
                                        db.close();
                                        finish();
                                    }
                                })
                        .setNegativeButton("Tidak", null)
                        .show();
                return true;
            }else if(id == R.id.mnHapusTrx) {
                new AlertDialog.Builder(con)
                        .setMessage("Apakah anda ingin menghapus semua data transaksi ?")
                        .setPositiveButton("YA",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DatabaseHandler db = new DatabaseHandler(con);
                                        SQLiteDatabase sql = db.getWritableDatabase();
                                        sql.execSQL("delete from transaksi");
                                        sql.execSQL("delete from status");
                                        sql.close();
                                        db.close();
                                    }
                                })
                        .setNegativeButton("Tidak", null)
                        .show();
                return true;
            }else if(id == R.id.mnHapusKomplain) {
                new AlertDialog.Builder(con)
                    .setMessage("Apakah anda ingin menghapus semua data Komplain ?")
                    .setPositiveButton("YA",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DatabaseHandler db = new DatabaseHandler(con);
                                SQLiteDatabase sql = db.getWritableDatabase();
                                sql.execSQL("delete from komplain");
                                sql.close();
                                db.close();
                            }
                        })
                        .setNegativeButton("Tidak", null)
                        .show();
                return true;
            }else if(id==R.id.mnKeluar){
                new AlertDialog.Builder(con)
                        .setMessage("Apakah Anda ingin Keluar ?")
                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DatabaseHandler db=new DatabaseHandler(con);
                                SQLiteDatabase sql=db.getWritableDatabase();
                                sql.execSQL("delete from transaksi where waktu<=datetime('now','localtime','-1 years')");
                                sql.execSQL("delete from komplain where waktu<=datetime('now','localtime','-4 month')");
                                sql.execSQL("delete from pelanggan where waktu<=datetime('now','localtime','-4 month')");
                                sql.execSQL("delete from status where waktu<=datetime('now','localtime','-4 month')");
                                sql.execSQL("delete from hppel where waktu<=datetime('now','localtime','-4 month')");
                                sql.execSQL("update transaksi set status='hub. CS' where status='pending' and waktu<datetime('now','localtime','-70 hours')");
                                sql.close();
                                db.close();
                                finish();
                            }
                        }).setNegativeButton("Tidak", null).show();
                return true;
            }else if(id==R.id.mneditDB){
                final EditText edquery=new EditText(con);
                new AlertDialog.Builder(con).setTitle("Masukan Query:").setView(edquery)
                        .setPositiveButton("kirim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(!edquery.getText().toString().trim().equals("")) {
                                    DatabaseHandler db=new DatabaseHandler(con);
                                    SQLiteDatabase sql=db.getWritableDatabase();
                                    sql.execSQL(edquery.getText().toString());
                                    sql.close();db.close();
                                }
                            }
                        }).setNegativeButton("batal", null).show();
                return true;
            }else if (id == R.id.mnkirimServer) {
                RequestParams params= new RequestParams();
                params.put("login","login"); params.put("Username","asd");  params.put("Password","123");
                AsyncHttpClient client = new AsyncHttpClient();
                client.post(
                    con,
                    "http://"+setting.hostKirim+"/tora/torapost/login.php",
                    params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable e) {
                        }

                        @Override
                        public void onSuccess(String response) {
                        }
                    }
                );
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static version of the exit cleanup for callers without an instance: the same deletes as
     * onBackPressed but without the pending relabel, then finishes act; errors, including a null
     * context, are swallowed.
     */
    public static void keluar(){
        try {
            DatabaseHandler db = new DatabaseHandler(con);
            SQLiteDatabase sql = db.getWritableDatabase();
            sql.execSQL("delete from transaksi where waktu<=datetime('now','localtime','-1 years')");
            sql.execSQL("delete from komplain where waktu<=datetime('now','localtime','-4 month')");
            sql.execSQL("delete from pelanggan where waktu<=datetime('now','localtime','-4 month')");
            sql.execSQL("delete from status where waktu<=datetime('now','localtime','-4 month')");
            sql.execSQL("delete from hppel where waktu<=datetime('now','localtime','-4 month')");
            sql.close();
            db.close();
            act.finish();
        }catch (Exception e){}
    }


    /**
     * Loads name/command pairs for a product type, with the highest jml first, into two arrays of
     * the same length, and passes jenis through as the dialog tag. For example, three "internet"
     * rows give three-entry arrays; no rows leaves both null and nothing opens.
     */
    public void menudialogjenis(String jenis){
        String[] perintah=null;
        String[] produk=null;
        DatabaseHandler db=new DatabaseHandler(con);
        SQLiteDatabase sql=db.getWritableDatabase();
        String query="select nama,perintah from produk where jenis =? order by jml desc";
        Cursor c=sql.rawQuery(query,new String[]{jenis});
        if (c.moveToFirst()){
            produk=new String[c.getCount()];
            perintah=new String[c.getCount()];
            int i=0;
            do {
                produk[i]=c.getString(0);
                perintah[i]=c.getString(1);
                i++;
            }while (c.moveToNext());
        }
        c.close();sql.close();db.close();
        if (perintah!=null&&perintah.length>0) {
            Intent iprodukdlg=new Intent();
            iprodukdlg.setClass(con,menudlg.class);
            iprodukdlg.putExtra("perintah",(CharSequence[])perintah);
            iprodukdlg.putExtra("produk",(CharSequence[])produk);
            iprodukdlg.putExtra("jenis",jenis);
            startActivity(iprodukdlg);
        }
    }

    /**
     * Same query and arrays as menudialogjenis, but the dialog is always tagged "ppob", whatever
     * jenis was queried.
     */
    public void menudialog(String jenis){
        String[] perintah=null;
        String[] produk=null;
        DatabaseHandler db=new DatabaseHandler(con);
        SQLiteDatabase sql=db.getWritableDatabase();
        String query="select nama,perintah from produk where jenis =? order by jml desc";
        Cursor c=sql.rawQuery(query,new String[]{jenis});
        if (c.moveToFirst()){
            produk=new String[c.getCount()];
            perintah=new String[c.getCount()];
            int i=0;
            do {
                produk[i]=c.getString(0);
                perintah[i]=c.getString(1);
                i++;
            }while (c.moveToNext());
        }
        c.close();sql.close();db.close();
        if (perintah!=null&&perintah.length>0) {
            Intent iprodukdlg=new Intent();
            iprodukdlg.setClass(con,menudlg.class);
            iprodukdlg.putExtra("perintah",(CharSequence[])perintah);
            iprodukdlg.putExtra("produk",(CharSequence[])produk);
            iprodukdlg.putExtra("jenis","ppob");
            startActivity(iprodukdlg);
        }
    }

    /**
     * Same lookup again, tagging the dialog "ppobnumerik".
     */
    public void menudialognumerik(String jenis){
        String[] perintah=null;
        String[] produk=null;
        DatabaseHandler db=new DatabaseHandler(con);
        SQLiteDatabase sql=db.getWritableDatabase();
        String query="select nama,perintah from produk where jenis =? order by jml desc";
        Cursor c=sql.rawQuery(query,new String[]{jenis});
        if (c.moveToFirst()){
            produk=new String[c.getCount()];
            perintah=new String[c.getCount()];
            int i=0;
            do {
                produk[i]=c.getString(0);
                perintah[i]=c.getString(1);
                i++;
            }while (c.moveToNext());
        }
        c.close();sql.close();db.close();
        if (perintah!=null&&perintah.length>0) {
            Intent iprodukdlg=new Intent();
            iprodukdlg.setClass(con,menudlg.class);
            iprodukdlg.putExtra("perintah",(CharSequence[])perintah);
            iprodukdlg.putExtra("produk",(CharSequence[])produk);
            iprodukdlg.putExtra("jenis","ppobnumerik");
            startActivity(iprodukdlg);
        }
    }

    /**
     * Sends the running-text command as a JSON body with a 90-second timeout; a network failure
     * redraws from the cached row, and a StringEntity or client error is swallowed.
     */
    public void getruningteks(){
        try {
            StringEntity entity = new StringEntity("{\"command\":\"XIKLANBARISX\"}");
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(con, trx.urlServer, entity, "application/json", new AsyncHttpResponseHandler(){
                public void onFailure(Throwable e){
                    super.onFailure(e);
                    loadruningteks();
                }

                @Override
                public void onSuccess(String response){
                    try {
                        // only store the response if it is a valid JSON array
                        new JSONArray(response);
                        // Stored under "runningtext", the row loadruningteks reads, so the text
                        // survives restarts.
                        DatabaseHandler db=new DatabaseHandler(trx.con);
                        db.insertSetting("runningtext",response);db.close();
                        if(aktif) loadruningteks();
                    }catch (Exception e){
                    }
                }
            });
        }catch (Exception e){}
    }

    /**
     * Rebuilds iklans from the stored JSON array: a non-empty array shows the bar with item 0 and
     * starts the fade cycle, while an empty array or missing row hides it. A row that is not valid
     * JSON is caught silently and leaves the bar as it was.
     */
    public void loadruningteks(){
        iklans.clear();
        DatabaseHandler db=new DatabaseHandler(trx.con);
        SQLiteDatabase sql=db.getReadableDatabase();
        Cursor c=sql.rawQuery("select isi from setting where nama=\"runningtext\" ",null);
        if (c.moveToFirst()){
            try {
                JSONArray jsiklan = new JSONArray(c.getString(0));
                if (jsiklan.length() > 0) {
                    for (int i = 0; i < jsiklan.length(); i++) {
                        // API 24 and later use the two-argument Html.fromHtml with compact mode;
                        // older versions only have the single-argument form.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            iklans.add(Html.fromHtml(jsiklan.getString(i), Html.FROM_HTML_MODE_COMPACT));
                        else iklans.add(Html.fromHtml(jsiklan.getString(i)));
                    }
                    lnberita.setVisibility(View.VISIBLE);
                    tvberita.clearAnimation();tvberita.setText(iklans.get(0));
                    animasiIklan();
                }else{tvberita.clearAnimation();lnberita.setVisibility(View.GONE);}
            }catch (Exception e){}
        }else{tvberita.clearAnimation();lnberita.setVisibility(View.GONE);}
        c.close();sql.close();db.close();
    }

    /**
     * Attaching the listener again on each load replaces the earlier one, so only one rotation
     * drives tvberita.
     */
    private void animasiIklan(){
        tanim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {
                if(iklans.size()>0){
                    // Advances with wrap-around: with three items, iteks goes 0, 1, 2, 0. A
                    // restored value outside 0..size-2, such as -1 or a stale larger index, also
                    // resets to 0.
                    if (iteks<(iklans.size()-1)&&iteks>=0)iteks++; else iteks=0;
                    tvberita.setText(iklans.get(iteks));
                    tvberita.startAnimation(animation);
                }else{
                    tvberita.clearAnimation();
                    lnberita.setVisibility(View.GONE);
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {}
        });
        tvberita.startAnimation(tanim);
    }

//    ======================SLIDE====================================================
    ViewPager.OnPageChangeListener opcIklan=new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

         @Override
         public void onPageSelected(int position) {
             addDotsIndicator(position);
         }

         @Override
         public void onPageScrollStateChanged(int state) {}
     };

    /**
     * Moves to the next slide without animation and wraps; with four images on page 3, iimage
     * becomes 4, which is not below getCount(), so it resets to 0. It reposts itself every 5000 ms
     * until onDestroy removes it.
     */
    final Runnable slideRunnable=new Runnable() {
        public void run(){
            iimage=vp.getCurrentItem()+1;
            if (iimage>=adpiklan.getCount()||iimage<0) iimage = 0;
            vp.setCurrentItem(iimage,false);
            handler.postDelayed(this,5000);
        }
    };

    /**
     * Recreates every dot on each call rather than recolouring: one bullet per adapter page,
     * orange for the selected page and white for the rest; tapping a dot scrolls there with
     * animation.
     */
    public void addDotsIndicator(int position){
        mDots=new TextView[adpiklan.getCount()];
        lniklan.removeAllViews();
        for(int i=0;i<mDots.length;i++){
            mDots[i]=new TextView(con);
            mDots[i].setText(Html.fromHtml("&#8226;"));
            mDots[i].setTextSize(35);
            if(position==i) mDots[i].setTextColor(getResources().getColor(R.color.oranye));
            else mDots[i].setTextColor(Color.WHITE);
            final int idot=i;
            mDots[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vp.setCurrentItem(idot,true);
                }
            });
            lniklan.addView(mDots[i]);
        }
    }

    /**
     * Fills the static AdapterIklan.listgambar from the stored JSON array and builds a fresh
     * adapter over it. The slide timer is removed before posting, so repeated loads keep a single
     * loop; an empty array or missing row hides the slider.
     */
    public void loadIklanGambar(){
        DatabaseHandler db=new DatabaseHandler(trx.con);
        SQLiteDatabase sql=db.getReadableDatabase();
        Cursor c=sql.rawQuery("select isi from setting where nama=\"iklangambar\" ",null);
        if (c.moveToFirst()){
            try {
                JSONArray jsiklan = new JSONArray(c.getString(0));
                if (jsiklan.length() > 0) {
                    AdapterIklan.listgambar.clear();
                    for (int i = 0; i < jsiklan.length(); i++) {
                        AdapterIklan.listgambar.add(jsiklan.getString(i));
                    }
                    lnslider.setVisibility(View.VISIBLE);
                    adpiklan = new AdapterIklan(con);
                    vp.setAdapter(adpiklan);
                    addDotsIndicator(0);
                    handler.removeCallbacks(slideRunnable);
                    handler.postDelayed(slideRunnable, 5000);
                }else lnslider.setVisibility(View.GONE);
            }catch (Exception e){}
        }else lnslider.setVisibility(View.GONE);
        c.close();sql.close();db.close();
    }

    /**
     * Fetches the image list like getruningteks, but a failure does not reload the cache, since
     * onCreate has already shown it.
     */
    public void getIklanGambar(){
        try {
            StringEntity entity = new StringEntity("{\"command\":\"XIKLANGAMBARX\"}");
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(con, trx.urlServer, entity, "application/json", new AsyncHttpResponseHandler(){
                public void onFailure(Throwable e){
                    super.onFailure(e);
                }

                @Override
                public void onSuccess(String response){
                    try {
                        // only store the response if it is a valid JSON array
                        new JSONArray(response);
                        // Stored under "iklangambar", the row loadIklanGambar reads; the redraw
                        // happens only while the screen is active.
                        DatabaseHandler db=new DatabaseHandler(trx.con);
                        db.insertSetting("iklangambar",response);db.close();
                        if(aktif) loadIklanGambar();
                    }catch (Exception e){
                    }
                }
            });
        }catch (Exception e){}
    }

}
