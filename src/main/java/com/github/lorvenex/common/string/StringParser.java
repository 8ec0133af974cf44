package com.github.lorvenex.common.string;

import java.util.regex.Pattern;

/**
 * @Description: 字符串分割工具
 */
public class StringParser {
    /**
     * @Description: 按分隔符切分字符串，保留空字段
     * @Param [str, separator]
     * @return java.lang.String[]
     */
    public static String[] splitStrArray(String str, char separator) {
        // Pattern.quote makes separators such as '|' or '.' split literally rather than as regex.
        // Limit -1 keeps trailing empty fields, so "a,,b," gives four fields.
        return str.split(Pattern.quote(String.valueOf(separator)), -1);
    }

    /**
     * @Description: 取第index个字段（从1开始计数），不存在时返回null
     * @Param [str, index, separator]
     * @return java.lang.String
     */
    public static String stringOfIndex(String str, int index, char separator) {
        String[] fields = splitStrArray(str, separator);
        // Index 0, a negative index, or one past the last field all give null.
        return index >= 1 && index <= fields.length ? fields[index - 1] : null;
    }
}
