/*
 * Stand-in for the azoft CarouselLayoutManager (com.azoft.carousellayoutmanager): the scale and
 * shift a PostLayoutListener gives one laid-out item.
 */
package com.azoft.carousellayoutmanager;

public class ItemTransformation {

    final float mScaleX;
    final float mScaleY;
    final float mTranslationX;
    final float mTranslationY;

    public ItemTransformation(float scaleX, float scaleY, float translationX, float translationY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
        mTranslationX = translationX;
        mTranslationY = translationY;
    }
}
