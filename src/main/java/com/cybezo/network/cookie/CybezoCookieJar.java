/*
 * Holds the server's cookies in one in-memory list, which OkHttp fills through saveFromResponse
 * and reads through loadForRequest; each change rewrites the persistent cookies into preferences.
 * init must run first to load the saved cookies and set the preferences; until then changes stay
 * in memory only. The public methods are synchronized on the jar, so the list is never changed by
 * two callers at once.
 */
package com.cybezo.network.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies the server sets; persistent ones are also saved in preferences, so they
 * survive a restart once init has loaded them.
 */
public class CybezoCookieJar implements CookieJar {
    private static final String PREFS = "cybezo_cookies";
    private static final String KEY = "cookies";

    private final List<Cookie> cookies = new ArrayList<>();
    private SharedPreferences prefs;

    public synchronized void init(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        cookies.clear();
        for (String saved : prefs.getStringSet(KEY, new HashSet<String>())) {
            // saved as "<url> <Set-Cookie value>"
            int space = saved.indexOf(' ');
            HttpUrl url = HttpUrl.parse(saved.substring(0, space));
            Cookie cookie = url == null ? null : Cookie.parse(url, saved.substring(space + 1));
            // Cookies that expired while the app was closed are skipped.
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                cookies.add(cookie);
            }
        }
    }

    public synchronized void clear(Context context) {
        cookies.clear();
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With the list now empty, this writes an empty set and so erases the stored cookies.
        save();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        for (Cookie cookie : received) {
            // a cookie replaces the one with the same name, domain and path
            Iterator<Cookie> iterator = cookies.iterator();
            while (iterator.hasNext()) {
                Cookie old = iterator.next();
                // Comparing all three keeps, say, two cookies named sid on different paths apart.
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                    iterator.remove();
                }
            }
            // an expired cookie only deletes
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                cookies.add(cookie);
            }
        }
        save();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        long now = System.currentTimeMillis();
        Iterator<Cookie> iterator = cookies.iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            // Expired cookies are dropped here too, but preferences keep them until the next save.
            if (cookie.expiresAt() <= now) {
                iterator.remove();
            } else if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    private void save() {
        // Before init or clear no preferences are set, so nothing is written.
        if (prefs == null) {
            return;
        }
        Set<String> saved = new HashSet<>();
        for (Cookie cookie : cookies) {
            // Session cookies, which have no expiry, are never written and are lost when the
            // process ends.
            if (cookie.persistent()) {
                saved.add((cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path() + " " + cookie);
            }
        }
        prefs.edit().putStringSet(KEY, saved).apply();
    }
}
