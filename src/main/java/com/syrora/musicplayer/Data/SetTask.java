/*
 * An AsyncTask whose background step does no work and returns 1. On the UI thread, onPostExecute
 * then puts the bitmap given to the constructor into the ImageView, but only if that view is
 * currently shown.
 */
package com.syrora.musicplayer.Data;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class SetTask extends AsyncTask<String, Void, Integer> {

    private ImageView imageView;

    public Bitmap pic;

    public SetTask(ImageView iv, Bitmap pic) {
        this.imageView = iv;
        this.pic = pic;
    }

    @Override
    protected Integer doInBackground(String... uri) {
        //画像は生成時に渡されているのでここでは何もしない
        return 1;
    }

    @Override
    protected void onPostExecute(Integer num) {
        if (num != null) {

            //表示されてるimageViewにだけ画像をセット
            if (imageView.isShown()) {
                imageView.setImageBitmap(pic);
            }
        }
    }
}
