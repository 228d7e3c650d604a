// A replacement for loopj's android-smart-image-view SmartImageView (com.loopj.android.image): an
// ImageView that fetches its URL on a background thread and shows the image on the main thread; when
// the URL changes meanwhile, only the newest is shown.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SmartImageView extends ImageView {
    private String url;

    public SmartImageView(Context context) {
        super(context);
    }

    public void setImageUrl(final String url) {
        this.url = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && url.equals(SmartImageView.this.url)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.w("SmartImageView", url, e);
                }
            }
        }).start();
    }
}
