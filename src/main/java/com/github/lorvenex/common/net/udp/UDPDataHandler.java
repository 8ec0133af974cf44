/*
 * Callback contract: one method takes payload bytes, and one each takes a SocketException or an
 * IOException.
 */
package com.github.lorvenex.common.net.udp;

import java.io.IOException;
import java.net.SocketException;

public interface UDPDataHandler {
    void handle(byte[] content);
    void handleSocketException(SocketException e);
    void handleIOException(IOException e);
}
