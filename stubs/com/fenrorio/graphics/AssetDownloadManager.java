// Stand-in for the maker's asset download library.
package com.fenrorio.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Downloads nothing: each asset is a small solid bitmap whose colour follows its name, handed to
 * the callback on the main looper.
 */
public class AssetDownloadManager {
    private static AssetDownloadManager instance;

    public static synchronized AssetDownloadManager getInstance() {
        if (instance == null)
            instance = new AssetDownloadManager();
        return instance;
    }

    public void init(Context context, String clientName) {
    }

    public void getCardBitmap(String name, BitmapCallBack callBack) {
        post(name, callBack);
    }

    public void getBankBitmap(String cid, BitmapCallBack callBack) {
        post(cid, callBack);
    }

    public void getBrandingBitmap(String name, BitmapCallBack callBack) {
        post(name, callBack);
    }

    private void post(final String name, final BitmapCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(48, 30, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xFF000000 | (String.valueOf(name).hashCode() & 0xFFFFFF));
                callBack.onBitmapReceived(bitmap);
            }
        });
    }
}
