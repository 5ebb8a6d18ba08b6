/*
 * Bottom-sheet callback that turns the hidden state into a single onHidden call for subclasses,
 * ignoring slide offsets and every other state.
 */
package com.meldaro.diaries.ui.behavior;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

public abstract class HiddenStateCallback extends BottomSheetBehavior.BottomSheetCallback {
   public abstract void onHidden();

   @Override
   public void onSlide(View bottomSheet, float slideOffset) {
   }

   @Override
   public void onStateChanged(View bottomSheet, int newState) {
      // 5 is the hidden state of the bottom sheet
      if(newState == 5) {
         this.onHidden();
      }

   }
}
