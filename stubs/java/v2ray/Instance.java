/*
 * Stand-in for the native v2ray core (libv2ray), which can't be had here. It takes a v2ray JSON
 * config (refusing one without outbounds), runs from start() until close(), and consumes the
 * tunnel packets handed to inputPacket(). It routes nothing: no socket is opened, so nothing is
 * protected through the VPNServer or written back through the PacketFlow.
 */
package v2ray;

import org.json.JSONObject;

public class Instance {
    private volatile boolean running;

    public void start(VPNServer server, PacketFlow flow, String config) throws Exception {
        if (new JSONObject(config).getJSONArray("outbounds").length() == 0) {
            throw new Exception("no outbounds in config");
        }
        running = true;
    }

    public void inputPacket(byte[] packet) {
        if (!running) {
            throw new IllegalStateException("core is not running");
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void close() {
        running = false;
    }
}
