/*
 * Fetches and edits the member profile over the XPROFILX command. getProfil always shows the edit
 * dialog, while cekProfil shows it only when the reply's kodepos is empty. The dialog holds one
 * EditText per FIELD entry, filled from the reply, and Simpan sends the same command back with the
 * edited values. Every dialog is built on trx.con, so that context must be a live Activity when
 * the reply arrives.
 */
package com.zaltefen.gloriacell;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONObject;

public class Profile {
    /**
     * The order ties each EditText to its JSON key: ed[i] is filled from and sent back under
     * FIELD[i].
     */
    static final String[] FIELD={"nama","alamat","kodepos"};

    public static void getProfil(){
        trx.kirim(trx.perintah("XPROFILX"), new trx.Jawaban() {
            public void terima(String hasil) throws Exception {
                tampilProfil(new JSONObject(hasil));
            }
        });
    }

    public static void cekProfil(){
        trx.kirim(trx.perintah("XPROFILX"), new trx.Jawaban() {
            public void terima(String hasil) throws Exception {
                JSONObject js=new JSONObject(hasil);
                // getString throws when kodepos is absent, so such a reply shows nothing.
                if(js.getString("kodepos").equals(""))tampilProfil(js);
            }
        });
    }

    static void tampilProfil(JSONObject js) throws Exception {
        LinearLayout ln=new LinearLayout(trx.con);
        ln.setOrientation(LinearLayout.VERTICAL);
        final EditText[] ed=new EditText[FIELD.length];
        for(int i=0;i<FIELD.length;i++){
            ed[i]=new EditText(trx.con);
            ed[i].setHint(FIELD[i]);
            // Each field must be present in the reply; a missing one throws before the dialog is
            // shown.
            ed[i].setText(js.getString(FIELD[i]));
            ln.addView(ed[i]);
        }
        new AlertDialog.Builder(trx.con).setTitle("Profil").setView(ln)
                .setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same command name as the fetch, now carrying the three edited values
                        // along with the user and password that kirim adds.
                        JSONObject js=trx.perintah("XPROFILX");
                        try {
                            for(int i=0;i<FIELD.length;i++)js.put(FIELD[i],ed[i].getText().toString());
                        }catch (Exception e){}
                        trx.kirim(js, new trx.Jawaban() {
                            public void terima(String hasil){
                                Toast.makeText(trx.con,"Profil disimpan",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }).setNegativeButton("Tutup",null).show();
    }
}
