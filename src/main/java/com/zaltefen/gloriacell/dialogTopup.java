/*
 * Confirms and sends one transaction. The intent supplies the title, message, destination, the
 * denom command code and the jenis category, and the send button builds an XTRXX command from
 * them. A reply carrying an idtrx is recorded in the transaksi table as pending, which is what
 * trx.cekSemuaPending later polls. The TUJUANHYBRID category only saves the destination as a
 * setting and closes.
 */
package com.zaltefen.gloriacell;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class dialogTopup extends AppCompatActivity {
    TextView tvpesan;EditText edtujuan,ednominal;
    String denom,jenis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ldialogtopup);
        // Either may be null when its extra is missing; jenis is dereferenced on every click, so
        // callers must always pass it.
        denom=getIntent().getStringExtra("denom");
        jenis=getIntent().getStringExtra("jenis");
        ((TextView)findViewById(R.id.tvTopupJudul)).setText(getIntent().getStringExtra("judul"));
        tvpesan=findViewById(R.id.tvTopupPesan);
        tvpesan.setText(getIntent().getStringExtra("pesan"));
        edtujuan=findViewById(R.id.edTopupTujuan);
        edtujuan.setText(getIntent().getStringExtra("tujuan"));
        ednominal=findViewById(R.id.edTopupNominal);

        findViewById(R.id.btTopupKirim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tujuan=edtujuan.getText().toString().trim(),nominal=ednominal.getText().toString().trim();
                // Saves and closes without any request; DatabaseHandler.getTujuanMkiosHybrid reads
                // the value back.
                if(jenis.equals("TUJUANHYBRID")){
                    DatabaseHandler db=new DatabaseHandler(dialogTopup.this);
                    db.insertSetting("tujuanhybrid",tujuan);
                    db.close();
                    finish();
                }else if(tujuan.equals("")&&!jenis.equals("histori")){
                    Toast.makeText(dialogTopup.this,"Isi nomor tujuan",Toast.LENGTH_LONG).show();
                }else{
                    // nominal goes along even when empty, since the check above covers only the
                    // destination.
                    JSONObject js=trx.perintah("XTRXX");
                    try {
                        js.put("key",trx.rchalkey).put("perintah",denom).put("tujuan",tujuan).put("nominal",nominal).put("jenis",jenis);
                    }catch (Exception e){}
                    trx.kirim(js, new trx.Jawaban() {
                        public void terima(String hasil) throws Exception {
                            JSONObject js=new JSONObject(hasil);
                            tvpesan.setText(js.getString("pesan"));
                            // optString yields "" when idtrx is absent, so such replies are shown
                            // but leave no local record. For example, a reply with idtrx T1
                            // inserts a row T1 with status pending and the reply's pesan.
                            if(!js.optString("idtrx").equals("")){
                                ContentValues cv=new ContentValues();
                                cv.put("idtrx",js.getString("idtrx"));cv.put("perintah",denom);cv.put("tujuan",tujuan);
                                cv.put("nominal",nominal);cv.put("jenis",jenis);cv.put("status","pending");cv.put("pesan",js.getString("pesan"));
                                DatabaseHandler db=new DatabaseHandler(dialogTopup.this);
                                // waktu is left out of cv, so the column default fills it.
                                db.getWritableDatabase().insert("transaksi",null,cv);
                                db.close();
                            }
                        }
                    });
                }
            }
        });
    }
}
