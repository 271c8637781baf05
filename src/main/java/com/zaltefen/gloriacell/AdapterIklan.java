/*
 * Feeds a ViewPager with one full-size image page per URL in the static listgambar list. Each page
 * is an ImageView that is created empty and added to the container at once. It is filled only when
 * its bytes finish downloading, and destroyItem removes it again. The page view itself is the key
 * object, which is why isViewFromObject compares by identity.
 */
package com.zaltefen.gloriacell;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class AdapterIklan extends PagerAdapter {
    /**
     * Shared by every adapter instance and read by getCount, so changing its contents needs
     * notifyDataSetChanged on the pager before the page count follows.
     */
    public static List<String> listgambar=new ArrayList<>();
    Context con;

    public AdapterIklan(Context con){
        this.con=con;
    }

    @Override
    public int getCount(){
        return listgambar.size();
    }

    @Override
    public boolean isViewFromObject(View view,Object object){
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container,int position){
        final ImageView iv=new ImageView(con);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The handler accepts only responses whose content type matches image/.*, and no failure
        // case is handled, so for anything else the page keeps its empty ImageView.
        new AsyncHttpClient().get(listgambar.get(position),new BinaryHttpResponseHandler(new String[]{"image/.*"}){
            @Override
            public void onSuccess(byte[] gambar){
                iv.setImageBitmap(BitmapFactory.decodeByteArray(gambar,0,gambar.length));
            }
        });
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container,int position,Object object){
        container.removeView((View)object);
    }
}
