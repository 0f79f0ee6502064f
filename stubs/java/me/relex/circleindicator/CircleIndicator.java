// Small stand-in replacement for CircleIndicator written for this project, not the real library.
package me.relex.circleindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** A row of dots, one per page of a ViewPager, with the current page's dot in solid white. */
public class CircleIndicator extends LinearLayout {
    private ViewPager pager;
    private PagerAdapter adapter;
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    /**
     * Attributes in attrs go only to LinearLayout here; the library's CircleIndicator also reads
     * its own ci_ attributes for dot size, margin, drawables and animators, and animates the
     * change of the selected dot, which this stub does neither of.
     */
    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        pager = viewPager;
        adapter = pager == null ? null : pager.getAdapter();
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        int size = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(view, params);
        }
        select(pager == null ? -1 : pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
        }
    }
}
