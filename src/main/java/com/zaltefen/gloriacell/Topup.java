/*
 * Lists the locally stored products of one category, most used first. The chosen product goes to
 * dialogTopup together with the destination number typed above the list. The category arrives as
 * the "kategori" extra, defaults to PULSA, and filters produk.jenis. produk and perintah are
 * filled in step, so a list position maps to both the display name and the command code.
 */
package com.zaltefen.gloriacell;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Topup extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ltopup);
        final EditText ednomor=findViewById(R.id.edTopupNomor);
        String kategori=getIntent().getStringExtra("kategori");
        final String jenis=kategori==null?"PULSA":kategori;
        setTitle(jenis);

        final List<String> produk=new ArrayList<>(),perintah=new ArrayList<>();
        DatabaseHandler db=new DatabaseHandler(this);
        // Sorted by jml descending, so rows with equal counts come back in no guaranteed order. A
        // category with no rows gives an empty list.
        Cursor c=db.getReadableDatabase().rawQuery("select nama,perintah from produk where jenis=? order by jml desc",new String[]{jenis});
        while (c.moveToNext()){
            produk.add(c.getString(0));
            perintah.add(c.getString(1));
        }
        c.close();db.close();

        ListView lv=findViewById(R.id.lvTopupProduk);
        lv.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,produk));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent(Topup.this,dialogTopup.class);
                // The number is read at click time and may be empty; dialogTopup checks it before
                // sending.
                i.putExtra("tujuan",ednomor.getText().toString());
                i.putExtra("judul",produk.get(position));
                i.putExtra("denom",perintah.get(position));
                i.putExtra("jenis",jenis);
                startActivity(i);
            }
        });
    }
}
