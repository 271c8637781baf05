/*
 * Builds each recorded intent into the next activity until one starts nothing, so the last screen
 * reached is the one reported. Native graphics mode lets the decor view draw into a real ARGB
 * bitmap. Visible texts are printed by a depth-first walk of the view tree.
 */
package com.zaltefen.gloriacell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

// the README's start: runs the app as a phone would, from Main on, and shows the screen it reaches
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Jalankan extends Uji {
    @Test
    public void jalankan() throws Exception {
        Activity a=Robolectric.buildActivity(Main.class).setup().get();
        // Each step builds from the recorded intent, so its extras reach the next activity.
        for(Intent i;(i=shadowOf(a).getNextStartedActivity())!=null;)
            a=Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class),i).setup().get();
        // The condition holds at once, so this idles the main looper a single time before the
        // screen is read.
        tunggu(() -> true);
        View layar=a.getWindow().getDecorView();
        System.out.println("Layar: "+a.getClass().getSimpleName());
        cetak(layar);
        Bitmap b=Bitmap.createBitmap(layar.getWidth(),layar.getHeight(),Bitmap.Config.ARGB_8888);
        layar.draw(new Canvas(b));
        try (FileOutputStream out=new FileOutputStream("target/layar.png")){b.compress(Bitmap.CompressFormat.PNG,100,out);}
        System.out.println("Gambar layar: target/layar.png");
    }

    static void cetak(View v){
        if(v instanceof TextView&&v.isShown()){
            TextView tv=(TextView)v;
            // An empty field prints its hint in brackets; an empty field hinted nama prints "
            // [nama]".
            System.out.println("  "+tv.getText()+(tv.getHint()!=null&&tv.length()==0?"["+tv.getHint()+"]":""));
        }
        // Depth-first recursion, so lines come out in layout order.
        if(v instanceof ViewGroup)for(int i=0;i<((ViewGroup)v).getChildCount();i++)cetak(((ViewGroup)v).getChildAt(i));
    }
}
