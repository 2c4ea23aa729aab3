package com.tibco.spotfire.metrics.presentation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades the first run pages in and out as they are swiped.
 */
public class FirstRunDialogPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // position is -1 for the page to the left, 0 for the shown page and 1 for the page to the
        // right.
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
