package com.github.lorvenex.common.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * @Description: 日期时间工具
 */
public class DateUtil {
    /**
     * The pattern carries no time zone, so the text is read in the JVM's default zone, and the
     * same text gives different timestamps under different zones.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * @Description: 将 yyyy-MM-dd HH:mm:ss 格式的时间解析为毫秒时间戳
     * @Param [time]
     * @return long
     */
    public static long parseFormateTime(String time) throws ParseException {
        // SimpleDateFormat 非线程安全，每次调用新建
        return new SimpleDateFormat(FORMAT).parse(time).getTime();
    }
}
