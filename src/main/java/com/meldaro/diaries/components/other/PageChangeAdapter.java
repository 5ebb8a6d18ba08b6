package com.meldaro.diaries.components.other;

import android.support.v4.view.ViewPager;

/**
 * A ViewPager page change listener whose callbacks do nothing; subclasses override the ones they
 * need.
 */
public class PageChangeAdapter extends ViewPager.SimpleOnPageChangeListener {
}
