/*
 * Scroller that ignores any requested duration and runs every scroll for 800 milliseconds, using
 * the interpolator given to its constructor.
 */
package com.meldaro.diaries.ui.activities;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

// Scrolls always with the same duration, whatever duration is requested.
public final class FixedScroller extends Scroller {
   private final int duration;

   public FixedScroller(Context context, Interpolator interpolator) {
      super(context, interpolator);
      this.duration = 800;
   }

   @Override
   public void startScroll(int startX, int startY, int dx, int dy) {
      super.startScroll(startX, startY, dx, dy, this.duration);
   }

   /**
    * The requested duration is dropped; both overloads pass the fixed value to the five-argument
    * superclass method.
    */
   @Override
   public void startScroll(int startX, int startY, int dx, int dy, int requestedDuration) {
      super.startScroll(startX, startY, dx, dy, this.duration);
   }
}
