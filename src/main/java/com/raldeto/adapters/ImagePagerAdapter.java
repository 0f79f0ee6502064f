/*
 * Turns a list of image URLs into ViewPager pages, one ImageView per URL, made only when the pager
 * asks for that position and filled by Picasso. update swaps the list. Because getItemPosition
 * always answers POSITION_NONE, every existing page is then destroyed and rebuilt against the new
 * list.
 */
package com.raldeto.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A page per image URL, each loaded with Picasso.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> images;

    public ImagePagerAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    /**
     * The new list replaces the reference without a copy. notifyDataSetChanged must follow, so
     * that getCount and the rebuilt pages read the new list.
     */
    public void update(List<String> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough to match a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(context).load(images.get(position)).into(imageView);
        // The view is added before Picasso finishes loading. The page shows empty until the image
        // arrives.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // Pages are rebuilt after update, as their URLs may have changed.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
