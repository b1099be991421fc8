/*
 * Thin wrappers over fastjson that turn objects into JSON text and parse JSON text back into a
 * single object or a typed list.
 */
package com.cytero.librarys.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

/**
 * json工具类
 */
public class JsonUtils {

    /**
     * 将对象转换为json字符串
     */
    public static String toJson(Object object) throws Exception {
        return JSON.toJSONString(object);
    }

    /**
     * json字符串转换为对象
     */
    public static <T> T fromJson(String jsonString, Class<T> cls)
            throws Exception {
        return JSON.parseObject(jsonString, cls);
    }

    /**
     * json字符串转换为list
     */
    public static <T> ArrayList<T> fromJsonArray(String jsonString, Class<T> cls)
            throws Exception {
        // The List fastjson returns is cast to ArrayList for the caller.
        return (ArrayList<T>) JSON.parseArray(jsonString, cls);
    }
}
