package com.zaltefen.gloriacell;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

// loopj holds its handlers only weakly until their answer is handled; tests keep them until then
@Implements(AsyncHttpResponseHandler.class)
public class ShadowPenanganHttp {
    static final List<Object> pegang=new ArrayList<>();
    @RealObject AsyncHttpResponseHandler asli;

    @Implementation
    protected void __constructor__(){
        pegang.add(asli);
        Shadow.invokeConstructor(AsyncHttpResponseHandler.class,asli);
    }
}
