/*
 * Shows products supplied by the server as a plain list; a tap opens dialogTopup for the chosen
 * item and closes this screen. The caller passes two CharSequence arrays filled in step, produk
 * for display and perintah for the command codes, plus jenis. trx.getListPDAM calls it with jenis
 * pdam.
 */
package com.zaltefen.gloriacell;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class menudlg extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CharSequence[] perintah=getIntent().getCharSequenceArrayExtra("perintah"),
                produk=getIntent().getCharSequenceArrayExtra("produk");
        final String jenis=getIntent().getStringExtra("jenis");
        ListView lv=new ListView(this);
        // The list position is used directly as the index into perintah, so both arrays must have
        // the same length.
        lv.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,produk));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent(menudlg.this,dialogTopup.class);
                i.putExtra("judul",produk[position].toString());
                i.putExtra("denom",perintah[position].toString());
                i.putExtra("jenis",jenis);
                startActivity(i);
                finish();
            }
        });
        setContentView(lv);
    }
}
