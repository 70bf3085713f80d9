/* Stand-in for the native v2ray core's (libv2ray) VPNServer: the app protects the core's outgoing sockets from the tunnel with it. */
package v2ray;

public interface VPNServer {
    long protect(long fd);
}
