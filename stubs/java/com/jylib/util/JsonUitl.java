// Stands in for the maker's own helper library (com.jylib): JSON to beans over Gson (keys = field names).
package com.jylib.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUitl {
    private static final Gson GSON = new Gson();

    public static <T> T stringToObject(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> List<T> stringToList(String json, Class<T> cls) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
