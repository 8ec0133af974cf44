/*
 * Hands out log4j2 loggers by name, and reloads the logging configuration at run time from
 * whatever log4j.configurationFile holds when resetConfig is called.
 */
package com.github.lorvenex.common.log4j;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

import java.io.File;
import java.net.URI;

/**
 * @Description: log4j2 日志管理
 */
public class Log4JManager {
    public static Logger getLogger(String name) {
        return LogManager.getLogger(name);
    }

    /**
     * @Description: 按系统属性 log4j.configurationFile 当前的值重新加载配置（文件路径或类路径资源名）
     */
    public static void resetConfig() {
        // The property must be set before the call, since new File(null) throws a
        // NullPointerException.
        String location = System.getProperty("log4j.configurationFile");
        File file = new File(location);
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // A value naming an existing file becomes a file URI; anything else goes to URI.create as
        // it stands, which throws on text that is not a valid URI.
        context.setConfigLocation(file.exists() ? file.toURI() : URI.create(location));
    }
}
