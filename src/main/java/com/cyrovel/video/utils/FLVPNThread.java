/*
 * Runs the tunnel loop for one session. It publishes the v2ray Instance to the service, starts it
 * with an output writer on the tunnel descriptor, then feeds every packet read from the tunnel
 * into it. The loop runs until stopThread, end of stream, the instance stopping or an error. The
 * service state is set to 2 once the instance has started and to 4 whenever the loop ends.
 */
package com.cyrovel.video.utils;

import android.os.ParcelFileDescriptor;

import com.cyrovel.video.service.GoToCnService;
import com.cyrovel.video.service.MyPackFlow;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import v2ray.Instance;

/**
 * 在 VPN 隧道上运行 v2ray 内核：隧道读出的包交给内核，内核的回包经 MyPackFlow 写回隧道
 */
public class FLVPNThread extends Thread {
    private static final String TAG = "FLVPNThread";
    private final GoToCnService service;
    private final ParcelFileDescriptor tun;
    private Instance instance;
    private final String config;
    /**
     * Volatile so that the write in stopThread is seen by the loop thread.
     */
    private volatile boolean running = true;

    public FLVPNThread(GoToCnService service, ParcelFileDescriptor tun, Instance instance, String config) {
        super(TAG);
        this.service = service;
        this.tun = tun;
        this.instance = instance;
        this.config = config;
    }

    @Override
    public void run() {
        try {
            FileChannel in = new FileInputStream(tun.getFileDescriptor()).getChannel();
            FileOutputStream out = new FileOutputStream(tun.getFileDescriptor());
            if (instance == null) {
                instance = new Instance();
            }
            // Assigned before start so the service can reach the instance while it runs.
            service.v2rayInstance = instance;
            instance.start(service.new Service(service), new MyPackFlow(out), config);
            service.changeState(2);
            // One 1500-byte buffer is reused for every read, so each packet is copied to its exact
            // length before being handed over.
            ByteBuffer packet = ByteBuffer.allocate(1500);
            while (running && instance.isRunning()) {
                packet.clear();
                int length = in.read(packet);
                if (length > 0) {
                    instance.inputPacket(Arrays.copyOf(packet.array(), length));
                } else if (length < 0) {
                    break;
                } else {
                    Thread.sleep(50);
                }
            }
        } catch (Exception e) {
            ILog.e(TAG, "v2ray stopped: " + e);
        }
        // Reached after both a normal exit and a caught exception, so state 4 is reported on every
        // exit path.
        service.changeState(4);
    }

    public void stopThread() {
        running = false;
        // The interrupt wakes the 50 ms sleep. Interrupting a blocked FileChannel read closes the
        // channel with ClosedByInterruptException. Both are caught and end the loop.
        interrupt();
    }
}
