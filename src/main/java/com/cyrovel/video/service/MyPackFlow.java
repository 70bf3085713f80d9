/*
 * Implements v2ray's PacketFlow by writing each packet the engine hands over to the given
 * FileOutputStream in a single write call. An IOException is swallowed, so a failed write loses
 * only that one packet.
 */
package com.cyrovel.video.service;

import java.io.FileOutputStream;
import java.io.IOException;

import v2ray.PacketFlow;

public class MyPackFlow implements PacketFlow {
    private FileOutputStream flowOutputStream;

    public MyPackFlow(FileOutputStream flowOutputStream) {
        this.flowOutputStream = flowOutputStream;
    }

    @Override
    public void writePacket(byte[] bytes) {
        try {
            this.flowOutputStream.write(bytes);
        } catch (IOException ignored) {

        }
    }
}
