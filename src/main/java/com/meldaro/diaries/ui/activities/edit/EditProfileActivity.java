/*
 * Profile-editing screen that adds only its own memoized view lookup, kept in a map separate from
 * any its superclasses hold.
 */
package com.meldaro.diaries.ui.activities.edit;

import android.view.View;

import java.util.HashMap;

public final class EditProfileActivity extends ProfileEditActivity {
   private HashMap viewCache;

   @Override
   public View findCachedView(int resId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View v = (View)this.viewCache.get(resId);
      if(v == null) {
         v = this.findViewById(resId);
         this.viewCache.put(resId, v);
      }

      return v;
   }
}
