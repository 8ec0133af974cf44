package com.calridex.bus.line.matching.util.constans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;

public class Constant {

// 只序列化带有 @Expose 注解的字段
public static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
/**
 * The output uses a decimal point whatever the JVM default locale, since it goes into
 * comma-separated lines.
 */
public static String format4 (double value) {
    return String.format(Locale.ROOT, "%.4f", value);
}


}
