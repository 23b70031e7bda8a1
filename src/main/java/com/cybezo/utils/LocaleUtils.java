package com.cybezo.utils;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils {
    /**
     * The locale's script; a Chinese locale without one gets "Hant" for Taiwan, Hong Kong and
     * Macau and "Hans" otherwise.
     */
    public static String getScript(Locale locale) {
        // Locale.getScript gives "" when there is no script. Non-Chinese locales then return "".
        String script = locale.getScript();
        if (TextUtils.isEmpty(script) && "zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            // For example, zh_HK gives "Hant" and zh_CN gives "Hans".
            script = "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? "Hant" : "Hans";
        }
        return script;
    }
}
