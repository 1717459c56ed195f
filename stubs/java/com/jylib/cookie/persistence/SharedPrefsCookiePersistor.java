// Stands in for the maker's own HTTP helper library (com.jylib): keeps cookies in SharedPreferences.
package com.jylib.cookie.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.jylib.cookie.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> list = new ArrayList<>();
        for (Object value : prefs.getAll().values()) {
            String[] v = String.valueOf(value).split("\n", 2);
            HttpUrl url = HttpUrl.parse(v[0]);
            Cookie c = url == null || v.length < 2 ? null : Cookie.parse(url, v[1]);
            if (c != null) {
                list.add(c);
            }
        }
        return list;
    }

    /** Stored as "https://domain/" and the cookie's Set-Cookie text (expiry, domain, path, flags). */
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie c : cookies) {
            editor.putString(SetCookieCache.key(c), "https://" + c.domain() + "/\n" + c);
        }
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie c : cookies) {
            editor.remove(SetCookieCache.key(c));
        }
        editor.apply();
    }
}
