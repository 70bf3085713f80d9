/* Stand-in for the native v2ray core's (libv2ray) PacketFlow: the side through which the core writes packets back to the tunnel. */
package v2ray;

public interface PacketFlow {
    void writePacket(byte[] bytes);
}
