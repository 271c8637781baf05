/*
 * Asks for a deposit amount and sends it as an XDEPOSITX command with the key and nominal fields.
 * The reply's "pesan" replaces the prompt text on the same screen. Number-only input keeps the
 * field to digits, and an empty field stops before any request is made.
 */
package com.zaltefen.gloriacell;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class Deposit extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lisian);
        final TextView tvpesan=findViewById(R.id.tvIsian);
        tvpesan.setText("Nominal deposit");
        final EditText ednominal=findViewById(R.id.edIsian);
        ednominal.setInputType(InputType.TYPE_CLASS_NUMBER);

        findViewById(R.id.btIsian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nominal=ednominal.getText().toString().trim();
                if(nominal.equals("")){
                    Toast.makeText(Deposit.this,"Isi nominal deposit",Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject js=trx.perintah("XDEPOSITX");
                // If a put fails, the empty catch lets the command go out without the remaining
                // fields.
                try {js.put("key",trx.rchalkey).put("nominal",nominal);}catch (Exception e){}
                trx.kirim(js, new trx.Jawaban() {
                    public void terima(String hasil) throws Exception {
                        // A reply without "pesan" throws inside terima, and kirim swallows the
                        // exception, so the prompt stays as it was.
                        tvpesan.setText(new JSONObject(hasil).getString("pesan"));
                    }
                });
            }
        });
    }
}
