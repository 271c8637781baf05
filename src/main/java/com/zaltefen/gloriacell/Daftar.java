/*
 * Registers a member: the form takes a server URL, a user number and a PIN, then sends an XDAFTARX
 * command through trx. On a reply it stores the credentials, the returned key and cs, and the
 * product list in the local database, then opens Main. The server field is prefilled from the
 * stored setting, so registering again starts from the last address. trx's static connection
 * fields are assigned before kirim because kirim reads them while building the request.
 */
package com.zaltefen.gloriacell;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class Daftar extends AppCompatActivity {
    EditText edserver,eduser,edpin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ldaftar);
        edserver=findViewById(R.id.edDaftarServer);
        eduser=findViewById(R.id.edDaftarUser);
        edpin=findViewById(R.id.edDaftarPin);
        DatabaseHandler db=new DatabaseHandler(this);
        edserver.setText(db.getServer());
        db.close();

        findViewById(R.id.btDaftar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String server=edserver.getText().toString().trim(),user=eduser.getText().toString().trim(),
                        pin=edpin.getText().toString().trim();
                // All three fields are required after trimming; if one is blank, the method stops
                // here without contacting the server.
                if(server.equals("")||user.equals("")||pin.equals("")){
                    Toast.makeText(Daftar.this,"Lengkapi server, nomor dan PIN",Toast.LENGTH_LONG).show();
                    return;
                }
                // trx.kirim reads these statics: urlServer as the target, user and password added
                // to the body, and con for toasts. So they must be assigned before the call.
                trx.con=Daftar.this;trx.urlServer=server;trx.user=user;trx.password=pin;
                trx.kirim(trx.perintah("XDAFTARX"), new trx.Jawaban() {
                    public void terima(String hasil) throws Exception {
                        JSONObject js=new JSONObject(hasil);
                        DatabaseHandler db=new DatabaseHandler(Daftar.this);
                        db.insertSetting("server",server);
                        db.insertSetting("user",user);
                        db.insertSetting("password",pin);
                        db.insertSetting("chalkey",js.getString("key"));
                        db.insertSetting("cs",js.getString("cs"));
                        SQLiteDatabase sql=db.getWritableDatabase();
                        // Product rows are replaced as a whole, so an empty "produk" array leaves
                        // the table empty. The jml counts that Topup uses for ordering start again
                        // at their default of 0.
                        sql.delete("produk",null,null);
                        JSONArray produk=js.getJSONArray("produk");
                        for(int i=0;i<produk.length();i++){
                            ContentValues cv=new ContentValues();
                            // Each product object must carry all three keys. getString throws on a
                            // missing one and kirim swallows it, leaving the settings saved, the
                            // products partly inserted and Main not started.
                            for(String kolom:new String[]{"nama","perintah","jenis"})
                                cv.put(kolom,produk.getJSONObject(i).getString(kolom));
                            sql.insert("produk",null,cv);
                        }
                        db.close();
                        // Marks the balance as needing a fetch; getSaldo sets it back to false
                        // once a balance reply has been applied.
                        trx.bsaldo=true;
                        startActivity(new Intent(Daftar.this,Main.class));
                        finish();
                    }
                });
            }
        });
    }
}
