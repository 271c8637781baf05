/*
 * Lets the member pick a display currency. The XKURSX reply is an array of objects with simbol and
 * nilai, and its symbols become the dialog items. The choice is saved through trx.setKurs, then
 * the balance is fetched again so it shows in the new unit.
 */
package com.zaltefen.gloriacell;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONArray;

public class kurs {
    public static void getListKurs(){
        trx.kirim(trx.perintah("XKURSX"), new trx.Jawaban() {
            public void terima(String hasil) throws Exception {
                final JSONArray js=new JSONArray(hasil);
                CharSequence[] simbol=new CharSequence[js.length()];
                for(int i=0;i<js.length();i++)simbol[i]=js.getJSONObject(i).getString("simbol");
                new AlertDialog.Builder(trx.con).setTitle("Mata Uang").setItems(simbol, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // which is an index into the same array the items were built from, so
                            // the symbol and rate always belong together.
                            trx.setKurs(js.getJSONObject(which).getString("simbol"),js.getJSONObject(which).getDouble("nilai"));
                            trx.getSaldo();
                        }catch (Exception e){}
                    }
                }).show();
            }
        });
    }
}
