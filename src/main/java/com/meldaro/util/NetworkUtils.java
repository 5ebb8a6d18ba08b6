/*
 * Network helpers that open a link in whichever app handles it, check whether a connection is
 * active, and probe a URL with a HEAD request. They also open the app's store page with fallbacks.
 * openStore depends on openLink throwing when a link cannot be opened and moves to the next
 * address each time it does.
 */
package com.meldaro.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtils {

    public static void openLink(Context context, String link) {
        // TextUtils.isEmpty also covers null.
        if (TextUtils.isEmpty(link)) {
            throw new IllegalArgumentException("Link should not be null or empty");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        // Throws ActivityNotFoundException when no installed app handles the link.
        context.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            throw new IllegalStateException("You need ACCESS_NETWORK_STATE permission in manifest");
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static boolean isUrlReachable(String url) {
        boolean reachable;
        try {
            // This setting is static and applies to every HttpURLConnection in the process; with
            // it off, a redirect response is not followed and counts as unreachable because only
            // 200 passes.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            reachable = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception ex) {
            ex.printStackTrace();
            reachable = false;
        }
        return reachable;
    }

    public static void openStore(Context context) {
        try {
            NetworkUtils.openLink(context, "market://details?id=" + context.getPackageName());
        } catch (Exception e) {
            try {
                NetworkUtils.openLink(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
            } catch (Exception e1) {
                try {
                    NetworkUtils.openLink(context, "https://www.appmaker.example");
                } catch (Exception e2) {
                    // ignore
                }
            }
        }
    }
}
