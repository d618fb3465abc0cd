/*
 * Converts between JSON text and objects with one Gson instance shared by all calls. The Type
 * overload serves generic targets, such as lists, whose element type a Class cannot carry.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 与对象互转（gson）
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    /**
     * 解析失败时抛出异常，由调用方处理
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Unlike the Type overload, there is no empty-string check here; the text goes straight to
        // Gson.
        return gson.fromJson(json, clazz);
    }

    /**
     * 用于泛型类型（如 ArrayList&lt;Attachment&gt;）；空串或 null 返回 null
     */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
