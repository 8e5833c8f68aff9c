// Stand-in for the maker's asset download library.
package com.fenrorio.graphics;

import android.graphics.Bitmap;

public interface BitmapCallBack {
    void onBitmapReceived(Bitmap bitmap);

    /** Never called by the stand-in: every asset is made locally. */
    void onBitmapFailed(Bitmap bitmap);
}
