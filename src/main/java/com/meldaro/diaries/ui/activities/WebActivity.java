/*
 * Shows a web page in a WebView, taking the address from the intent's data string or, failing
 * that, from a web-link extra. The address is used as a format string: a background task fills in
 * the stored locale, checks that the result is reachable and otherwise fills in a fallback
 * language, then the page is loaded on the UI thread. A receiver registered from onStart to onStop
 * reloads the page on each connectivity broadcast, and a chrome client shows the progress bar
 * until progress reaches 100. Without a network or an address the WebView is hidden.
 */
package com.meldaro.diaries.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.meldaro.util.LocaleUtils;
import com.meldaro.util.NetworkUtils;
import com.meldaro.diaries.R;
import com.meldaro.diaries.util.constants.IntentKeys;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.StringUtils;
import com.meldaro.diaries.util.TaskExecutor;

import java.util.HashMap;

public final class WebActivity extends BaseActivity {
   /**
    * One instance for the activity's life, so the object registered in onStart is the same one
    * unregistered in onStop.
    */
   private final WebActivity.ConnectivityReceiver connectivityReceiver = new WebActivity.ConnectivityReceiver();
   private HashMap viewCache;
   /**
    * Address template from the intent, formatted with a language before loading.
    */
   private String url;

   /**
    * Used by the background task and the receiver to read the address and to reload.
    */
   public static final String getUrl(WebActivity activity) {
      return activity.url;
   }

   public static final void reloadPage(WebActivity activity) {
      activity.loadPage();
   }

   private final void handleIntent(Intent intent) {
      this.url = intent.getDataString();
      // The data string takes precedence; the extra is read only when the data string is null or
      // blank.
      if(StringUtils.INSTANCE.isNullOrBlank(this.url)) {
         if(intent.hasExtra(IntentKeys.instance.getWebLinkKey())) {
            this.url = intent.getStringExtra(IntentKeys.instance.getWebLinkKey());
            this.loadPage();
         } else {
            // Neither source gave an address, so the WebView is hidden and nothing is loaded.
            WebView webView = (WebView)this.findCachedView(R.id.webview);
            webView.setVisibility(View.GONE);
         }
      } else {
         this.loadPage();
      }

   }

   private final void loadPage() {
      // Checked on every load, so a reload triggered by a connectivity change after being offline
      // reaches the loading branch again.
      if(NetworkUtils.isNetworkAvailable(this)) {
         if(StringUtils.INSTANCE.isNotNullOrBlank(this.url)) {
            WebView webView = (WebView)this.findCachedView(R.id.webview);
            webView.setVisibility(View.VISIBLE);
            TaskExecutor.INSTANCE.execute(new AsyncTask() {
               // Called from doInBackground, so the reachability check stays off the UI thread.
               // Example: a url of "…/%s/about" with locale "de" gives "…/de/about"; if that is
               // unreachable the template is formatted again with "ru" or "en". A url with no
               // format specifier comes out unchanged from both format calls.
               protected String buildLocalizedUrl(Void... params) {
                  String locale = Prefs.INSTANCE.getLocale(WebActivity.this);
                  String localizedUrl = WebActivity.getUrl(WebActivity.this);

                  localizedUrl = String.format(localizedUrl, locale);
                  // fall back to a generic language when the localized page is unreachable
                  if(!NetworkUtils.isUrlReachable(localizedUrl)) {
                     // The template is read again because localizedUrl now holds the already
                     // formatted string.
                     localizedUrl = WebActivity.getUrl(WebActivity.this);

                     String language;
                     if(LocaleUtils.isRussianFallbackLanguage(locale)) {
                        language = "ru";
                     } else {
                        language = "en";
                     }

                     // The fallback address is returned without checking whether it is reachable.
                     localizedUrl = String.format(localizedUrl, language);
                     return localizedUrl;
                  } else {
                     return localizedUrl;
                  }
               }

               protected void loadLink(String link) {
                  ((WebView)WebActivity.this.findCachedView(R.id.webview)).loadUrl(link);
               }

               @Override
               public Object doInBackground(Object[] params) {
                  Void[] voidParams = (Void[])params;
                  return this.buildLocalizedUrl(voidParams);
               }

               // onPostExecute runs on the UI thread, where the WebView may be used.
               @Override
               public void onPostExecute(Object result) {
                  String link = (String)result;
                  this.loadLink(link);
               }
            });
         } else {
            WebView webView = (WebView)this.findCachedView(R.id.webview);
            webView.setVisibility(View.GONE);
         }
      } else {
         // Offline: the progress bar is hidden together with the WebView; the empty view, made
         // visible in initViews, is not changed here.
         ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar)this.findCachedView(R.id.progress_bar);
         progressBar.hide();
         WebView webView = (WebView)this.findCachedView(R.id.webview);
         webView.setVisibility(View.GONE);
      }

   }

   @Override
   public final View findCachedView(int resId) {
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

   @Override
   public int getLayoutId() {
      return R.layout.activity_web;
   }

   @Override
   public void initViews() {
      // The title extra wins; without it the app name is shown.
      if(this.getIntent().hasExtra(IntentKeys.instance.getTitleKey())) {
         ActionBar titleBar = this.getSupportActionBar();
         if(titleBar != null) {
            titleBar.setTitle(this.getIntent().getStringExtra(IntentKeys.instance.getTitleKey()));
         }
      } else {
         ActionBar titleBar = this.getSupportActionBar();
         if(titleBar != null) {
            titleBar.setTitle(R.string.app_name);
         }
      }

      ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.button_close));
      }

      ((AppCompatImageView)this.findCachedView(R.id.empty_view_image)).setImageResource(R.drawable.error_no_internet);
      ((AppCompatTextView)this.findCachedView(R.id.empty_view_text)).setText(R.string.error_no_internet);
      // The empty view is made visible unconditionally; the loading code only toggles the WebView
      // over it.
      LinearLayout emptyView = (LinearLayout)this.findCachedView(R.id.empty_view);
      emptyView.setVisibility(View.VISIBLE);
      WebView webView = (WebView)this.findCachedView(R.id.webview);

      WebSettings settings = webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setLoadWithOverviewMode(true);
      settings.setUseWideViewPort(true);
      // LOAD_NO_CACHE makes each load fetch from the network rather than use cached copies.
      settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

      webView.setWebChromeClient(new WebChromeClient() {
         @Override
         public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar is shown only if it is not already shown; at exactly 100 it is
            // hidden.
            if(newProgress < 100) {
               ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar)WebActivity.this.findCachedView(R.id.progress_bar);
               if(!progressBar.isShown()) {
                  ((ContentLoadingProgressBar)WebActivity.this.findCachedView(R.id.progress_bar)).show();
               }
            }

            if(newProgress == 100) {
               ((ContentLoadingProgressBar)WebActivity.this.findCachedView(R.id.progress_bar)).hide();
            }

         }
      });
      // handleIntent runs last, after the WebView and its client are set up, because it may start
      // loading.
      Intent intent = this.getIntent();
      this.handleIntent(intent);
   }

   @Override
   protected void onNewIntent(Intent intent) {
      // A new intent replaces url and reloads, so the same activity instance can show another
      // address.
      super.onNewIntent(intent);
      this.handleIntent(intent);
   }

   @Override
   protected void onStart() {
      super.onStart();
      // Registered in onStart so connectivity reloads happen only while the activity is started.
      IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
      this.registerReceiver(this.connectivityReceiver, filter);
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Must stay paired with the registration in onStart; unregistering a receiver that is not
      // registered throws.
      this.unregisterReceiver(this.connectivityReceiver);
   }

   // Reloads the page whenever connectivity changes.
   private final class ConnectivityReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         WebActivity.reloadPage(WebActivity.this);
      }
   }
}
