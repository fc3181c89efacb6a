/*
 * Has a null-or-empty test and a splitter that cuts a string on a regular-expression separator and
 * converts each part to String or through the target type's static valueOf(String).
 */
package com.fentera.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 按分隔符拆分，每段转换为 cls（String 或有 valueOf(String) 的类型，如 Integer）
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> string2NumberList(String s, String separator, Class<T> cls) throws Exception {
        List<T> list = new ArrayList<T>();
        for (String part : s.split(separator)) {
            list.add(cls == String.class ? (T) part : (T) cls.getMethod("valueOf", String.class).invoke(null, part));
        }
        return list;
    }
}
