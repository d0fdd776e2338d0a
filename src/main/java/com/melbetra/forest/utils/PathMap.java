/*
 * Turns JSON text or any Map into a tree of PathMap nodes and ArrayLists, then reads values from
 * it by slash-separated path. The constructor and wrap convert the input recursively. Every getter
 * goes through getByPath and falls back to null, 0 or an empty container instead of throwing; the
 * exception is getList, which throws on element type mismatches.
 */
package com.melbetra.forest.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON 对象的 Map：值为 PathMap、ArrayList、数字、字符串或布尔；键可写成路径 "a/b" 取嵌套的值
 */
public class PathMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public PathMap() {
    }

    /**
     * 由 JSON 字符串或另一个 Map 构造；解析失败时为空
     */
    public PathMap(Object source) {
        try {
            // Map keys go through String.valueOf, so an Integer key 1 becomes "1" and a null key
            // becomes "null". Any other non-null source is parsed from its toString.
            if (source instanceof Map<?, ?>) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) source).entrySet()) {
                    put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                }
            } else if (source != null) {
                JSONObject json = new JSONObject(source.toString());
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    put(key, wrap(json.get(key)));
                }
            }
        } catch (JSONException e) {
            LogUtils.INSTANCE.e("PathMap", String.valueOf(e.getMessage()));
        }
    }

    private static Object wrap(Object value) throws JSONException {
        if (value instanceof JSONObject || value instanceof Map<?, ?>) {
            return new PathMap(value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(wrap(array.get(i)));
            }
            return list;
        }
        if (value instanceof List<?>) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) {
                list.add(wrap(o));
            }
            return list;
        }
        // JSONObject.NULL becomes null, so an explicit JSON null reads the same as a missing key.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * 按路径 "a/b" 取值，没有时为 null
     */
    private Object getByPath(String path) {
        Object value = this;
        // split drops trailing empty segments, and a key that contains "/" cannot be reached. For
        // {"a":{"b":3}}, "a/b" gives 3 and "a/b/c" gives null because 3 is not a Map.
        for (String key : path.split("/")) {
            if (!(value instanceof Map<?, ?>)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public String getString(String path) {
        Object value = getByPath(path);
        // Nested objects come back as HashMap text such as "{b=3}", not as JSON.
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String path) {
        return (int) getDouble(path);
    }

    public float getFloat(String path) {
        return (float) getDouble(path);
    }

    private double getDouble(String path) {
        Object value = getByPath(path);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            // Non-numbers reach parseDouble as text: "12.5" gives 12.5, while a missing value
            // ("null") or true gives 0. getInt then truncates, so 3.9 gives 3.
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 路径上的对象，没有时为空的 PathMap
     */
    public PathMap getPathMap(String path) {
        Object value = getByPath(path);
        // An existing PathMap is returned itself, so changes to it show up in this map; the empty
        // fallback is a new object detached from it.
        return value instanceof PathMap ? (PathMap) value : new PathMap(value instanceof Map<?, ?> ? value : null);
    }

    /**
     * 路径上的数组，没有时为空列表
     */
    public <T> List<T> getList(String path, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        Object value = getByPath(path);
        if (value instanceof List<?>) {
            for (Object o : (List<?>) value) {
                // Elements keep the types wrap gave them, so clazz must match them, for example
                // PathMap for JSON objects; a mismatch throws ClassCastException.
                result.add(clazz.cast(o));
            }
        }
        return result;
    }
}
