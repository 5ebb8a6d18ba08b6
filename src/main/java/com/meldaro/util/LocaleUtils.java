package com.meldaro.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class LocaleUtils {

    /**
     * Matched against the whole locale string, so "kk" is in the set but "kk_KZ" is not.
     */
    private static final Set<String> RUSSIAN_FALLBACK_LANGUAGES = new HashSet<>(
        Arrays.asList(
            "ru", // русский
            "uk", // украинский
            "be", // білоруская
            "kk", // қазақша
            "uz", // oʼzbekcha
            "ky", // кыргызча
            "az" // azərbaycanca
        ));

    /**
     * Picks a supported code for the device locale: exact match first, then language prefix, then
     * a fallback.
     */
    public static String initLocale(Context context, int langCodesId, String defaultLocaleCode) {
        Locale defaultLocale = Locale.getDefault();
        String defaultLocaleString = defaultLocale.toString();

        String currentLocaleCode;
        String[] supportedLanguages = context.getResources().getStringArray(langCodesId);

        // need to find exact match for language
        currentLocaleCode = null;
        // The extra pairs accept legacy codes such as "iw" for "he" that Locale may report.
        for (String sl : supportedLanguages) {
            Locale l = new Locale(sl);
            String lStr = l.toString();
            // check that same language
            if (defaultLocaleString.equals(lStr) ||
                (sl.equals("he") && defaultLocaleString.equals(new Locale("iw").toString())) || // hebrew
                (sl.equals("id") && defaultLocaleString.equals(new Locale("in").toString())) || // indonesian
                (sl.equals("no") && defaultLocaleString.equals(new Locale("nb").toString())) || // norwegian
                (sl.equals("fil") && defaultLocaleString.equals(new Locale("tl").toString()))) {
                currentLocaleCode = sl;
                break;
            }
        }

        // if not found then search country match, like en_US and so on
        if (TextUtils.isEmpty(currentLocaleCode)) {
            // The first array entry that is a prefix wins, so "en" matches "en_US". Array order
            // matters when one code prefixes another, as "fi" does "fil".
            for (String sl : supportedLanguages) {

                // check that begins with same language
                if (defaultLocaleString.startsWith(sl)
                    || (sl.equals("he") && defaultLocaleString.startsWith("iw")) // hebrew
                    || (sl.equals("id") && defaultLocaleString.startsWith("in")) // indonesian
                    || (sl.equals("no") && defaultLocaleString.startsWith("nb")) // norwegian
                    || (sl.equals("fil") && defaultLocaleString.startsWith("tl"))) {
                    currentLocaleCode = sl;
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(currentLocaleCode)) {
            // Reached only when nothing in the array matched.
            currentLocaleCode = isRussianFallbackLanguage(defaultLocaleString) ? "ru" : defaultLocaleCode; // по умолчанию русский
        }

        return currentLocaleCode;
    }

    /**
     * Set application locale string. Can set local languages and full locale
     */
    public static void setLocale(Context context, String locale) {
        Locale currentLocale;

        // map full locale codes to locales with a country
        if ("zh_CN".equals(locale)) {
            currentLocale = java.util.Locale.SIMPLIFIED_CHINESE;
        } else if ("zh_TW".equals(locale)) {
            currentLocale = java.util.Locale.TRADITIONAL_CHINESE;
        } else if ("pt_BR".equals(locale)) {
            currentLocale = new java.util.Locale("pt", "BR");
        } else if ("pt_PT".equals(locale)) {
            currentLocale = new java.util.Locale("pt", "PT");
        } else if ("lv_LV".equals(locale)) {
            currentLocale = new java.util.Locale("lv", "LV");
        } else if ("ta_IN".equals(locale)) {
            currentLocale = new java.util.Locale("ta", "IN");
        } else if ("te_IN".equals(locale)) {
            currentLocale = new java.util.Locale("te", "IN");
        } else if ("kn_IN".equals(locale)) {
            currentLocale = new java.util.Locale("kn", "IN");
        } else {
            // Any other string becomes a language with no country, so a code with a country needs
            // its own branch above to keep it.
            currentLocale = new java.util.Locale(locale);
        }

        // This changes the default for the whole process, which initLocale reads on later calls.
        java.util.Locale.setDefault(currentLocale);
        // A fresh Configuration carries only the locale into updateConfiguration.
        android.content.res.Configuration config = new android.content.res.Configuration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            config.setLocales(new LocaleList(currentLocale));
        } else {
            //noinspection deprecation
            config.locale = currentLocale;
        }

        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Check if the locale string is one of the languages that fall back to Russian
     *
     * @param currentLocaleString Locale string as returned by Locale.toString()
     * @return TRUE if it is in the fallback set, FALSE otherwise
     */
    public static boolean isRussianFallbackLanguage(String currentLocaleString) {
        return RUSSIAN_FALLBACK_LANGUAGES.contains(currentLocaleString);
    }
}
