/*
 * Shrinks pager pages by their offset from centre: scale is 1 − |position|, floored at 0.9, so
 * position 0 gives 1.0 and 0.05 gives 0.95.
 */
package com.fenrorio.sdkui.ui.adapters;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CardPageTransformer implements ViewPager.PageTransformer {

    private static float minScale = 0.90f;
    private static float halfScale = 0.5f;
    public boolean enabled = true;

    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(minScale, 1 - Math.abs(position));

        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
