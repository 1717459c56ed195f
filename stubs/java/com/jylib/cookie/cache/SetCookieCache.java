// Stands in for the maker's own HTTP helper library (com.jylib): the cookies in memory, one per name, domain and path.
package com.jylib.cookie.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements Iterable<Cookie> {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public static String key(Cookie c) {
        return c.name() + "|" + c.domain() + c.path();
    }

    public void addAll(Collection<Cookie> list) {
        for (Cookie c : list) {
            cookies.put(key(c), c);
        }
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }
}
