/*
 * Shows a list of photo file paths as ViewPager pages, one ImageView per path. instantiateItem
 * inflates the page, has Picasso load the file into it, attaches it and returns the view itself as
 * the page key. isViewFromObject matches that key by identity, and destroyItem detaches it. The
 * list is held by reference and read on each call.
 */
package com.meldaro.diaries.adapters.notes;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldaro.diaries.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * One full-screen page per photo file path.
 */
public final class NotePhotoPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> photos;

    public NotePhotoPagerAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With attachToRoot true the call would return container, not the ImageView, so the cast
        // needs false; addView below does the attaching.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_note_photo, container, false);
        Picasso.with(context).load(new File(photos.get(position))).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
