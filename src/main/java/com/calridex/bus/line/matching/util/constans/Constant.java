package com.calridex.bus.line.matching.util.constans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Constant {

// 只序列化带有 @Expose 注解的字段
public static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
/**
 * The output uses the JVM default locale, so the decimal separator can be a comma.
 */
public static String format4 (double value) {
    return String.format("%.4f", value);
}


}
