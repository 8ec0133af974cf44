/*
 * Opens files for reading as UTF-8 text. The path overload wraps its string in a File and hands it
 * to the File overload, which stacks a buffered reader over a decoding reader over a byte stream.
 */
package com.github.lorvenex.common.file.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * @Description: 文件读写工具
 */
public class FileIOUtil {
    /**
     * @Description: 以UTF-8编码读取文件
     * @Param [file]
     * @return java.io.BufferedReader
     */
    public static BufferedReader getBufferedReader(File file) throws IOException {
        // The caller owns the returned reader and must close it; closing it also closes the stream
        // beneath. A missing file fails here with an IOException.
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

    public static BufferedReader getBufferedReader(String path) throws IOException {
        return getBufferedReader(new File(path));
    }
}
