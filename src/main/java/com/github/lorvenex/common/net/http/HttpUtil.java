/*
 * Sends a GET request and reads the whole response body as UTF-8 text, after percent-encoding the
 * address byte by byte. Errors either propagate or go to the optional listener, which also
 * receives the body on success. The connection is disconnected in every case once it was opened.
 */
package com.github.lorvenex.common.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * @Description: Http请求工具
 */
public class HttpUtil {
    // URL 中可以原样出现的字符，其余字符按UTF-8百分号编码
    private static final String URL_CHARS = "-._~:/?#[]@!$&'()*+,;=%";

    /**
     * @Description: 发送GET请求并返回响应内容；有listener时通知其结果，否则失败时抛出异常
     * @Param [address, listener, timeoutMillis]
     * @return java.lang.String
     */
    public static String getHttpRequest(String address, HttpCallbackListener listener, int timeoutMillis) throws IOException {
        HttpURLConnection connection = null;
        try {
            // Spaces and non-ASCII characters become percent escapes; a '%' already present is
            // kept, so an address that is already encoded is not encoded twice.
            connection = (HttpURLConnection) new URL(quote(address)).openConnection();
            connection.setRequestMethod("GET");
            // The same timeout covers connecting and each read; zero makes HttpURLConnection wait
            // without limit.
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            // 响应码为4xx、5xx时getInputStream抛出IOException
            String response;
            try (InputStream in = connection.getInputStream()) {
                response = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (listener != null) {
                listener.onFinish(response);
            }
            return response;
        } catch (IOException e) {
            // A malformed address also lands here, as MalformedURLException is an IOException.
            // Without a listener the caller gets the exception; with one, onError receives it and
            // null is returned.
            if (listener == null) {
                throw e;
            }
            listener.onError(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String quote(String address) {
        StringBuilder builder = new StringBuilder();
        for (byte b : address.getBytes(StandardCharsets.UTF_8)) {
            // The mask makes the byte unsigned, so every byte of a multi-byte UTF-8 sequence is
            // 0x80 or more and gets escaped: 'é' is bytes C3 A9 and becomes %C3%A9, and a space
            // becomes %20.
            char c = (char) (b & 0xff);
            if (c < 0x80 && (Character.isLetterOrDigit(c) || URL_CHARS.indexOf(c) >= 0)) {
                builder.append(c);
            } else {
                builder.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return builder.toString();
    }
}
