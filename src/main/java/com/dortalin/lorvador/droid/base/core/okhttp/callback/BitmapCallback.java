package com.dortalin.lorvador.droid.base.core.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import okhttp3.Response;

/**
 * The response body decoded as an image; null when it is not one.
 */
public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap parseNetworkResponse(Response response) throws Exception {
        InputStream is = response.body().byteStream();
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            response.close();
        }
    }
}
