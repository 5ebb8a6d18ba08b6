/*
 * Base for the app's screens. onCreate applies the locale stored in Prefs, lets the superclass
 * build the activity, inflates the layout a subclass names through getLayoutId, then calls its
 * initViews, so subclasses should touch views only from initViews on. findCachedView memoizes
 * findViewById results per id in a map built lazily. One menu item id is turned into a back press,
 * and onStop dismisses the dialog fragment tagged with the shared dialog key before the activity
 * stops.
 */
package com.meldaro.diaries.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.view.View;

import com.meldaro.util.LocaleUtils;
import com.meldaro.diaries.R;
import com.meldaro.diaries.util.constants.IntentKeys;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.ViewUtils;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseActivity extends AppCompatActivity {
   /**
    * Single shared Companion instance; Companion declares nothing beyond its two constructors.
    */
   public static final BaseActivity.Companion companion = new BaseActivity.Companion((DefaultConstructorMarker)null);
   /**
    * Created on the first findCachedView call and maps a resource id to its View.
    */
   private HashMap viewCache;

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   static {
      // Set in a static block so it is already in effect before any activity of this hierarchy
      // inflates its layout.
      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
   }

   public View findCachedView(int resId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View v = (View)this.viewCache.get(resId);
      // A null result is stored as well, and get returns null for it again, so an id that finds no
      // view is looked up on every call.
      if(v == null) {
         v = this.findViewById(resId);
         this.viewCache.put(resId, v);
      }

      return v;
   }

   public abstract int getLayoutId();

   public abstract void initViews();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Done before super.onCreate so resources loaded while the activity is built use the stored
      // language.
      LocaleUtils.setLocale((Context)this, Prefs.INSTANCE.getLocale((Context)this));
      super.onCreate(savedInstanceState);
      this.setContentView(this.getLayoutId());
      this.initViews();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      switch(item.getItemId()) {
      // Only this id is handled here: it acts as a back press and returns true so the framework
      // does not process it further.
      case 16908332:
         this.onBackPressed();
         handled = true;
         break;
      default:
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   @Override
   protected void onStop() {
      // The lookup returns null when no fragment has that tag; the result is passed to
      // dismissFragment without a check.
      android.support.v4.app.DialogFragment fragment = (android.support.v4.app.DialogFragment)this.getSupportFragmentManager().findFragmentByTag(IntentKeys.instance.getFragmentDialogKey());
      ViewUtils.instance.dismissFragment(fragment);
      super.onStop();
   }
}
