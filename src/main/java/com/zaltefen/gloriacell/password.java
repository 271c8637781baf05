/*
 * Serves two modes chosen by setting.gantiPassword: setting a new login password, or checking the
 * entered one against the stored passwordmasuk. The flag is read once and cleared at once, so the
 * next opening checks instead of changing. A correct entry stamps setting.tmLogout with the
 * current time, and opens Main only if it is not already running.
 */
package com.zaltefen.gloriacell;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class password extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lisian);
        final boolean ganti=setting.gantiPassword;
        setting.gantiPassword=false;
        ((TextView)findViewById(R.id.tvIsian)).setText(ganti?"Password masuk baru":"Masukan password");
        final EditText edpassword=findViewById(R.id.edIsian);
        edpassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

        findViewById(R.id.btIsian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String isi=edpassword.getText().toString();
                DatabaseHandler db=new DatabaseHandler(password.this);
                if(ganti){
                    // The new text replaces any earlier value through insertSetting's replace, and
                    // no minimum is enforced.
                    db.insertSetting("passwordmasuk",isi);
                    setting.masuk=true;
                    finish();
                }else if(isi.equals(db.getSetting("passwordmasuk",""))){
                    setting.tmLogout=System.currentTimeMillis();
                    // When mainAktif is set, finishing alone returns to the screen beneath.
                    if(!setting.mainAktif)startActivity(new Intent(password.this,Main.class));
                    finish();
                }else{
                    Toast.makeText(password.this,"Password salah",Toast.LENGTH_LONG).show();
                }
                // Closed after every branch, including the mismatch that keeps this screen open
                // for another try.
                db.close();
            }
        });
    }
}
