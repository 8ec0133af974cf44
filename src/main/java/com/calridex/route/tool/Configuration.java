/*
 * Reads key=value settings from the command line or from a settings file into a static map. It
 * then sets the input JSON file from key j and the output folder from key o.
 */
package com.calridex.route.tool;

import com.github.lorvenex.common.file.io.FileIOUtil;
import com.calridex.route.tool.log.MyLogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 对参数进行预处理
 */
public final class Configuration {
    private static HashMap<String, String> parameters = new HashMap<>();

    // 公有属性
    public static File JSON_FILE;
    // the working folder when o is not given
    public static String outDir = "./";

    /**
     * 对参数进行提取。参数分为两种情况
     * 1. 只有一个参数，是一个命令文件的路径，对命令文件进行识别
     * 2. 存在多个参数，参数的以连续"="表示的键值对
     * @param args 命令行参数
     */
    public static void parseArgs(String[] args) {
        // A lone argument that is not an existing file falls through to key=value parsing.
        if (args.length == 1 && new File(args[0]).exists()) {
            parseFile(new File(args[0]));
        } else {
            for (String m : args) {
                String[] t = m.split("=");
                // Only entries that split into exactly two parts are kept, so "a=b=c" and "k=" are
                // dropped; later duplicates overwrite earlier ones.
                if (t.length == 2) {
                    parameters.put(t[0], t[1]);
                }
            }
        }

        // 这里加一个限制：参数j必须存在
        try {
            // With no j entry, get returns null and the File constructor throws
            // NullPointerException, which the catch turns into an exit with status -1.
            JSON_FILE = new File(parameters.get("j"));

            if (parameters.containsKey("o")) {
                outDir = parameters.get("o");
            }

            System.setProperty("log4j.configurationFile", "routeTool.xml");

        } catch (Exception ex) {
            MyLogManager.traceLogger.trace("check input args");
            MyLogManager.errorLogger.error(ex.getMessage());
            ex.printStackTrace();
            System.exit(-1);
        }


    }

    /**
     * 结构与args一致，不再赘述
     * @param file 配置文件，和命令行输入的arg等价
     */
    private static void parseFile(File file) {
        try {
            BufferedReader reader = FileIOUtil.getBufferedReader(file);

            String aline = null;
            // Lines are not trimmed, so "j = x" stores the key "j "; a read error is printed and
            // the entries already read are kept.
            while ((aline = reader.readLine()) != null) {
                String[] temp = aline.split("=");
                if (temp.length == 2) {
                    parameters.put(temp[0], temp[1]);
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
