package com.raldeto.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager whose pages are given to it already reversed for right-to-left reading. When it is
 * RTL oriented, the reading order starts at the last page, so it moves there.
 */
public class ViewPagerRTL extends ViewPager {

    public ViewPagerRTL(Context context) {
        super(context);
    }

    public ViewPagerRTL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRtlOriented(boolean rtlOriented) {
        if (rtlOriented && getAdapter() != null && getAdapter().getCount() > 0) {
            setCurrentItem(getAdapter().getCount() - 1, false);
        }
    }
}
