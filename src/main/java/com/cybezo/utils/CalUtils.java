package com.cybezo.utils;

import android.util.Base64;

/**
 * Turns bytes into text that fits a properties file, and back.
 */
public class CalUtils {
    public static String encodeBytes(byte[] bytes) {
        // NO_WRAP leaves out line breaks, so the text stays on one property line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decodeBytes(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
